/*
 * Callback interfaces through which the SDK reports results to the game and to its own HTTP
 * callers. The enclosing class only groups them. The note strings carry free text, such as a
 * server error message, and the order code often passes an empty one.
 */
package com.welridor.sdk;

import com.welridor.sdk.data.model.UserInfo;

import java.io.IOException;

public class TOASdkListener {

    public interface IExitListener {
        void exitSuccess(String note);
        void exitCancel();
    }

    public interface IInitListener {
        void initSuccess(String note);
        void initFail(String note);
    }

    public interface ILoginListener {
        /**
         * loginFail carries user info, while loginError carries nothing.
         */
        void loginSuccess(UserInfo userInfo);
        void loginFail(UserInfo userInfo);
        void loginError();
    }

    /**
     * In the order code, payFail means the server answered with a non-zero error code, or
     * PayOrderRequest could not parse its reply. payError means the request failed, or
     * GooglePurchaseConfirm could not parse its reply.
     */
    public interface IPayListener {
        /**
         * 支付成功回调
         */
        void paySuccess(String note);

        /**
         * 支付关闭回调
         */
        void payClose(String note);

        /*
         * 支付失败回调
         * @param note 返回失败原因
         */
        void payFail(String note);

        /**
         * 支付错误回调，此回调为支付请求返回错误时调用
         */
        void payError(String note);
    }

    public interface IBaseListener {
        /**
         * 成功回调
         *
         * @param note 回调note
         */
        void success(String note);

        /**
         * 失败回调
         *
         * @param note 回调note
         */
        void fail(String note);
    }

    /**
     * The order code parses requestSuccess's raw response into ServerOrder with JsonUtils. Network
     * failures arrive as an IOException.
     */
    public interface IHttpListener {
        /**
         * 请求成功
         *
         * @param response 网络请求响应数据
         */
        void requestSuccess(String response);

        /**
         * 请求出错
         */
        void requestFail(IOException ex);
    }
}
