/*
 * Shows an ad view that doubles as a "remove ads" button, either offering to trade points to
 * remove the ads or sliding itself out of view. A click runs one of two paths, chosen by
 * buttonType. When a listener has been set with setOnAdButtonClick, both paths are handed to it
 * instead of running here.
 */
package com.torraro;

import android.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

public final class AdFreeButton extends RelativeLayout implements
        View.OnClickListener, AdButtonListener {
    private ButtonType buttonType;
    private com.torraro.AdController adView;
    private AdButtonListener listener;

    // Offers removing the ads for points; a negative balance is shown as unknown.
    static void showAdFreeDialog(AdFreeButton button, int points) {
        // The price comes from AdManager, and the balance comes from the caller, so the dialog
        // shows both values as they stood when it was built.
        int price = AdManager.getInstance(button.getContext()).getAdFreePoints();
        AlertDialog.Builder builder = new AlertDialog.Builder(button.getContext());
        builder.setTitle("去广告");
        StringBuilder message = new StringBuilder("好消息！只需");
        message.append(price);
        message.append("积分即可去除烦人的广告显示！\n免费下载安装推荐软件即可获得积分，所有推荐软件均为免费实用软件，请放心下载！\n");
        message.append("您的当前积分：");
        if (points < 0) {
            message.append("未知");
        } else {
            message.append(points);
        }
        builder.setMessage(message.toString());
        // The redeem listener gets the balance and price captured here, while "免费获积分" opens the
        // earn-points path. "关闭" has no listener, so it only dismisses the dialog.
        builder.setPositiveButton("去广告", new RedeemClickListener(button, points, price));
        builder.setNeutralButton("免费获积分", new EarnPointsClickListener(button));
        builder.setNegativeButton("关闭", null);
        builder.show();
    }

    static void showToast(AdFreeButton button, String message) {
        Toast.makeText(button.getContext(), message, Toast.LENGTH_LONG).show();
    }

    public final void refreshAd() {
        adView.refresh();
    }

    @Override
    public final void redeemAdFree() {
        // With no listener set, the balance is fetched through ConfigStore.queryCount and handed
        // to PointsCallback together with this button, so the outcome is decided in that callback.
        if (listener == null)
            ConfigStore.getInstance(getContext()).queryCount(
                    new PointsCallback(this));
        else
            listener.redeemAdFree();
    }

    @Override
    public final void startAdFreeAnimation() {
        if (listener == null) {
            startAnimation(AnimationHelper.slideDownAnimation(this,
                    new AnimationEndListener(this)));
        } else {
            listener.startAdFreeAnimation();
        }
    }

    @Override
    public final void onClick(View view) {
        // Every buttonType other than AdFree_Button plays the slide-down animation instead of
        // redeeming.
        if (buttonType == ButtonType.AdFree_Button) {
            redeemAdFree();
        } else
            startAdFreeAnimation();
    }

    public final void setBgColor(int color) {
        adView.setBgColor(color);
    }

    public final void setDelayTime(long delayTime) {
        adView.setDelayTime(delayTime);
    }

    public final void setOnAdButtonClick(AdButtonListener adButtonListener) {
        listener = adButtonListener;
    }

    /**
     * The null Context passed here leaves the view with no Context.
     */
    protected AdFreeButton() {
        super(null);
    }
}
