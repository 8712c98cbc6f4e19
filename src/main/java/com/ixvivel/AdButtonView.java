package com.ixvivel;

import android.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

public final class AdButtonView extends RelativeLayout implements
		View.OnClickListener, AdButtonListener {
	private ButtonType buttonType;
	private AdButtonListener adButtonListener;
	private AdController adController;

	// Shows the ad-free offer dialog; a negative points value means the balance is unknown
	static void showAdFreeDialog(AdButtonView view, int points) {
		int requiredPoints = AdManager.getInstance(view.getContext()).getAdFreeCost();
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle("\u53bb\u5e7f\u544a");
		StringBuilder message = new StringBuilder("\u597d\u6d88\u606f\uff01\u53ea\u9700");
		message.append(requiredPoints);
		message.append("\u79ef\u5206\u5373\u53ef\u53bb\u9664\u70e6\u4eba\u7684\u5e7f\u544a\u663e\u793a\uff01\n\u514d\u8d39\u4e0b\u8f7d\u5b89\u88c5\u63a8\u8350\u8f6f\u4ef6\u5373\u53ef\u83b7\u5f97\u79ef\u5206\uff0c\u6240\u6709\u63a8\u8350\u8f6f\u4ef6\u5747\u4e3a\u514d\u8d39\u5b9e\u7528\u8f6f\u4ef6\uff0c\u8bf7\u653e\u5fc3\u4e0b\u8f7d\uff01\n");
		message.append("\u60a8\u7684\u5f53\u524d\u79ef\u5206\uff1a");
		if (points < 0) {
			message.append("\u672a\u77e5");
		} else {
			message.append(points);
		}
		builder.setMessage(message.toString());
		builder.setPositiveButton("\u53bb\u5e7f\u544a", new AdFreeConfirmListener(view, points, requiredPoints));
		builder.setNeutralButton("\u514d\u8d39\u83b7\u79ef\u5206", new EarnPointsListener(view));
		builder.setNegativeButton("\u5173\u95ed", null);
		builder.show();
	}

	static void showToast(AdButtonView view, String text) {
		Toast.makeText(view.getContext(), text, Toast.LENGTH_LONG).show();
	}

	public final void refresh() {
		adController.refresh();
	}

	@Override
	public final void showAdFree() {
		if (adButtonListener == null) {
			PointsManager.getInstance(getContext())
					.requestPoints(new PointsRequestCallback(this));
		} else
			adButtonListener.showAdFree();
	}

	@Override
	public final void showAnimation() {
		if (adButtonListener == null) {
			startAnimation(AnimationUtil.createOutAnimation(this,
					new CloseAnimationListener(this)));
		} else {
			adButtonListener.showAnimation();
		}
	}

	@Override
	public final void onClick(View v) {
		if (this.buttonType == ButtonType.AdFree_Button) {
			showAdFree();
		} else {
			showAnimation();
		}
	}

	public final void setBgColor(int color) {
		adController.setBgColor(color);
	}

	public final void setDelayTime(long time) {
		adController.setDelayTime(time);
	}

	public final void setOnAdButtonClick(
			AdButtonListener adButtonListener) {
		this.adButtonListener = adButtonListener;
	}

	protected AdButtonView() {
		super(null);
	}
}
