/*
 * Shows a list of payment channels taken from the app info and hands the tapped one to PayManager.
 * If no channel ids are configured, the screen finishes without a layout. Otherwise the global
 * image loader is set up once and each channel id becomes a row holding one image fetched from the
 * server. The id is stored as the image's view id, so a tap carries the channel to payWithChannel,
 * and then the screen closes.
 */
package com.welridor.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welridor.sdk.R;
import com.welridor.sdk.payment.PayManager;
import com.welridor.sdk.payment.SdkManager;
import com.welridor.sdk.utils.DimenUtils;
import com.welridor.sdk.account.SdkApi;

public class TOAOpView extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Read before setContentView so an empty or missing list can finish the screen without
        // building it.
        int[] channels = SdkManager.getInstance().getAppInfo().getCzmethods();
        if (channels != null && channels.length > 0) {
            this.setContentView(R.layout.toa_layout_op);
            initImageLoader();
            addChannelItems(channels);
        } else {
            finish();
        }
    }
    private void initImageLoader() {
        // The ImageLoader instance is process-wide, so it is configured only the first time; later
        // screens reuse that configuration.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance()
                    .init(new ImageLoaderConfiguration.Builder(this)
                            .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                                    .showImageOnLoading(R.drawable.toa_icon_loading)
                                    .cacheInMemory(true)
                                    .build())
                            .build());
        }
    }
    private void addChannelItems(int[] channels) {
        findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TableLayout headLayout = findViewById(R.id.head_layout);


        if (null != channels && channels.length > 0) {

            for (int i : channels) {
                TableRow tableRow = new TableRow(this);
                tableRow.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((TableLayout.LayoutParams) tableRow.getLayoutParams()).bottomMargin = DimenUtils.dpToPx(SdkManager.getInstance().activity, 8);
                // Assigned again after the mutation so the view applies the changed margin.
                tableRow.setLayoutParams(tableRow.getLayoutParams());

                headLayout.addView(tableRow);


                ImageView imageView = new ImageView(this);
                // The channel id doubles as the view id, which is how the shared click handler
                // recovers it.
                imageView.setId(i);
                imageView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((TableRow.LayoutParams) imageView.getLayoutParams()).leftMargin = DimenUtils.dpToPx(SdkManager.getInstance().activity, 15);
                imageView.setLayoutParams(imageView.getLayoutParams());
                ((TableRow.LayoutParams) imageView.getLayoutParams()).width = DimenUtils.dpToPx(SdkManager.getInstance().activity, 235);
                ((TableRow.LayoutParams) imageView.getLayoutParams()).height = DimenUtils.dpToPx(SdkManager.getInstance().activity, 60);
                imageView.setLayoutParams(imageView.getLayoutParams());
                // The image name is the channel id; id 5, for example, loads /static/google2/5.png
                // under the server root, showing the loading icon until it arrives.
                ImageLoader.getInstance().displayImage(SdkApi.getServerRoot() + "/static/google2/" + i + ".png", imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PayManager.getInstance().payWithChannel(v.getId());
                        // Closes the picker right after starting payment with the chosen channel.
                        finish();
                    }
                });
                tableRow.addView(imageView);
            }
        }
    }
}
