/*
 * The popup is built once in the constructor: a PopupWindow whose content, from the quickaction
 * layout, holds the tracks container and the two arrow images. addActionItem inflates one
 * action_item row per ActionItem into tracks. show measures the content, picks a screen position
 * and arrow from the anchor's on-screen rectangle, sets the animation and opens the window. Items
 * should be added before show, since the size is measured there.
 */
package com.cyvevia.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvevia.R;

/**
 * A popup of action items anchored to a view. It opens above the anchor when there is room, below
 * it otherwise, with an arrow pointing at the anchor. Tapping an item runs the item's listener.
 */
public class QuickAction {
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	/**
	 * Values for setAnimStyle; animationStyle maps them to animation style resources.
	 */
	public static final int ANIM_AUTO = 4;

	private View anchor;
	private Context context;
	private LayoutInflater inflater;
	private PopupWindow window;
	private View root;
	private ViewGroup tracks;
	private ImageView arrowUp;
	private ImageView arrowDown;
	private int animStyle = ANIM_AUTO;

	public QuickAction(View anchor) {
		this.anchor = anchor;
		context = anchor.getContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		root = inflater.inflate(R.layout.quickaction, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);
		arrowUp = (ImageView) root.findViewById(R.id.arrow_up);
		arrowDown = (ImageView) root.findViewById(R.id.arrow_down);

		// The window wraps its content; its size and place are settled in show.
		window = new PopupWindow(context);
		window.setContentView(root);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// A tap outside the popup closes it.
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		// Inflated against tracks for its layout params but not attached until addView, so the row
		// keeps the params from action_item.
		View item = inflater.inflate(R.layout.action_item, tracks, false);

		ImageView icon = (ImageView) item.findViewById(R.id.icon);
		// A missing icon or title is hidden rather than left as an empty gap.
		if (action.getIcon() != null) {
			icon.setImageDrawable(action.getIcon());
		}
		else {
			icon.setVisibility(View.GONE);
		}

		TextView title = (TextView) item.findViewById(R.id.title);
		if (action.getTitle() != null) {
			title.setText(action.getTitle());
		}
		else {
			title.setVisibility(View.GONE);
		}

		// Used as it is: nothing here closes the popup after a tap, so a listener that should
		// close it must call dismiss.
		item.setOnClickListener(action.getListener());
		item.setClickable(true);
		item.setFocusable(true);

		tracks.addView(item);
	}

	/**
	 * ANIM_GROW_FROM_LEFT, ANIM_GROW_FROM_RIGHT or ANIM_GROW_FROM_CENTER; ANIM_AUTO (the default)
	 * picks by where the anchor is on the screen.
	 */
	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public void show() {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Anchor bounds in screen coordinates, the same space that showAtLocation uses.
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

		arrowDown.setVisibility(View.GONE);
		arrowUp.setVisibility(View.VISIBLE);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measured without bounds to get the content's natural size before the window is shown.
		root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int rootWidth = root.getMeasuredWidth();
		int rootHeight = root.getMeasuredHeight();
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

		// Centres the popup on the anchor, clamped to the screen. Example: on a 480-wide screen, a
		// 200-wide popup over an anchor centred at 440 gives min(340, 280) = 280, so it ends at
		// the right edge.
		int xPos = Math.max(0, Math.min(anchorRect.centerX() - rootWidth / 2, screenWidth - rootWidth));
		// Opens above only if the whole popup fits above the anchor's top; otherwise it drops
		// below the anchor's bottom.
		boolean onTop = anchorRect.top > rootHeight;
		int yPos = onTop ? anchorRect.top - rootHeight : anchorRect.bottom;

		// Above the anchor, the bottom arrow points down at it; below it, the top arrow points up.
		ImageView arrow = onTop ? arrowDown : arrowUp;
		arrowUp.setVisibility(onTop ? View.GONE : View.VISIBLE);
		arrowDown.setVisibility(onTop ? View.VISIBLE : View.GONE);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
		// Puts the arrow's centre over the anchor's centre, measured from the popup's left.
		// Example: anchor centre 440, xPos 280 and a 20-wide arrow give a margin of 150.
		params.leftMargin = anchorRect.centerX() - xPos - arrowUp.getMeasuredWidth() / 2;
		arrow.setLayoutParams(params);

		window.setAnimationStyle(animationStyle(anchorRect.centerX(), screenWidth, onTop));
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	public void dismiss() {
		window.dismiss();
	}

	/**
	 * ANIM_AUTO chooses by the anchor's horizontal centre: the left quarter of the screen grows
	 * from the left, the right quarter from the right, and the rest from the centre. Example: on a
	 * 480-wide screen, 100 counts as left and 400 as right. onTop then picks the pop-up or
	 * pop-down variant.
	 */
	private int animationStyle(int anchorX, int screenWidth, boolean onTop) {
		int style = animStyle;

		if (style == ANIM_AUTO) {
			if (anchorX < screenWidth / 4) {
				style = ANIM_GROW_FROM_LEFT;
			}
			else if (anchorX > screenWidth * 3 / 4) {
				style = ANIM_GROW_FROM_RIGHT;
			}
			else {
				style = ANIM_GROW_FROM_CENTER;
			}
		}

		switch (style) {
			case ANIM_GROW_FROM_LEFT:
				return onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left;
			case ANIM_GROW_FROM_RIGHT:
				return onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right;
			// Any other style value falls back to the centre animation.
			default:
				return onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center;
		}
	}
}
