/*
 * Binds each cross-promotion item to its slide view in the image slider. viewImpl gives the card
 * image view to the item and copies the game name, thumbnail URL and optional link from the item's
 * JSON into the shared extras map, keyed by the item's load key plus a suffix. It then sizes the
 * slide from dimension resources and loads the image with Glide. getTargetView returns the image
 * view that viewImpl gave to the item, so it relies on viewImpl having run for that position.
 */
package com.fenvozo.stovesdk.control.slider;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.fenvozo.stovesdkcore.utils.S;

import java.util.List;

public class CrossPromotionAdapter<T extends LoaderInfo> extends
                                                         ImageSliderAdapter<T> {
    private final Context mContext;

    private static final String DISPLAY_GAME_NAME = "#displayGameName";
    private static final String DISPLAY_IMAGE_URL = "#displayImageUrl";
    private static final String GOTO_URL          = "#gotoUrl";

    public CrossPromotionAdapter(final Context context,
                                 int imageViewResourceId,
                                 List<T> list) {
        super(context, imageViewResourceId, list);
        this.mContext = context;
    }

    @Override
    protected void viewImpl(T item, View view) {
        final ImageView cardImage = (ImageView) view.findViewById(
                S.getIdsId(this.mContext, "cardImage"));
        final TextView gameName = (TextView) view.findViewById(
                S.getIdsId(this.mContext, "gameName"));
        item.setTargetView(cardImage);
        JsonObject jsonItem = item.getTargetInfo();

        // One try covers all three puts, so a missing game_name (get returns null) throws before
        // the thumbnail and link are stored; the error is only printed and binding goes on.
        try {
            extras.put(item.getLoadKey() + DISPLAY_GAME_NAME, jsonItem.get("game_name").getAsString());
            extras.put(item.getLoadKey() + DISPLAY_IMAGE_URL, jsonItem.get("thumbnail_img").getAsString());
            // link is optional: if it is absent or JSON null, no GOTO_URL entry is stored for this
            // item.
            if (jsonItem.get("link") != null && !jsonItem.get("link").isJsonNull()) {
                extras.put(item.getLoadKey() + GOTO_URL, jsonItem.get("link").getAsString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                this.mContext.getResources().getDimensionPixelSize(S.getDimenId(this.mContext, "dimen_cross_promotion_item_width")),
                this.mContext.getResources().getDimensionPixelSize(S.getDimenId(this.mContext, "dimen_cross_promotion_item_height"))
        );
        view.setLayoutParams(param);
        Glide.with(this.mContext).load(item.getTargetUrl()).into(cardImage);
        String strName = (String) getExtra(item.getLoadKey() + DISPLAY_GAME_NAME);
        gameName.setText(strName);
    }

    @Override
    public ImageView getTargetView(int position) {
        return getItem(position).getTargetView();
    }
}
