/*
 * A drag starts in onInterceptTouchEvent: a press inside a row's handle records that row as
 * mDragView and claims the touch stream. onTouchEvent then moves that same child view by offsets
 * rather than a floating copy, and tracks the target position with targetPosition. On release it
 * restores the view with stopDragging before calling the remove or drop listener. A non-null
 * mDragView marks a drag in progress, and every way out of a drag goes through stopDragging.
 */
package com.cyvevia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows can be dragged by their handle (the row's R.id.icon view, on the left). The
 * row follows the finger; letting go reports drop(from, to) with list positions, unless the row
 * was slid sideways by more than half the list's width, which reports remove(from) instead.
 */
public class TouchInterceptor extends ListView {
	private DropListener mDropListener;
	private RemoveListener mRemoveListener;

	/** The dragged row's view, or null when no drag is under way. */
	private View mDragView;
	/**
	 * Where the drag began; it never changes during the drag. mDragPos is updated on every move
	 * and reused when the finger sits in a gap between rows.
	 */
	private int mSrcDragPos;
	private int mDragPos;
	private int mDownX;
	/**
	 * The press point, relative to this list, that every later move is measured against.
	 */
	private int mDownY;
	/** How far the dragged row has been moved from its place. */
	private int mOffsetX;
	private int mOffsetY;

	public TouchInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		mRemoveListener = l;
	}

	/**
	 * A press on a row's handle starts a drag, and the rest of the gesture then comes to
	 * onTouchEvent. Header and footer rows are not dragged.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Nothing is dragged unless a listener is set, so a plain list keeps its normal touch
		// handling.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && (mDropListener != null || mRemoveListener != null)) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);

			// pointToPosition gives INVALID_POSITION (-1) away from the rows, which this range
			// test also rejects.
			if (position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount()) {
				// getChildAt counts only the rows on screen, so the child index is the list
				// position minus the first visible position.
				View row = getChildAt(position - getFirstVisiblePosition());
				View handle = row.findViewById(R.id.icon);

				// Example: a handle 48 wide at left 8 inside the row accepts presses less than 56
				// pixels from the row's left edge.
				if (handle != null && x - row.getLeft() < handleRight(row, handle)) {
					mDragView = row;
					mSrcDragPos = position;
					mDragPos = position;
					mDownX = x;
					mDownY = y;
					mOffsetX = 0;
					mOffsetY = 0;
					return true;
				}
			}
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragView == null) {
			return super.onTouchEvent(ev);
		}

		int x = (int) ev.getX();
		int y = (int) ev.getY();

		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// The offset calls move by a delta, so only the change since the last move is
				// applied. Example: down at x 100 with a stored offset of 30, now at 150: the view
				// moves 150 - 100 - 30 = 20, and the offset becomes 50.
				mDragView.offsetLeftAndRight(x - mDownX - mOffsetX);
				mDragView.offsetTopAndBottom(y - mDownY - mOffsetY);
				mOffsetX = x - mDownX;
				mOffsetY = y - mDownY;
				invalidate();

				mDragPos = targetPosition(y);

				// Held above or below the list, it scrolls by a row's height.
				if (y < 0) {
					smoothScrollBy(-mDragView.getHeight(), 100);
				}
				else if (y > getHeight()) {
					smoothScrollBy(mDragView.getHeight(), 100);
				}
				break;
			case MotionEvent.ACTION_UP:
				int from = mSrcDragPos;
				int to = targetPosition(y);
				// The view is restored before the listeners run, so an adapter change they make
				// lays out rows with no leftover offsets.
				stopDragging();

				// Only the horizontal distance from the press decides removal. Example: in a
				// 480-wide list, a release more than 240 pixels sideways removes the row even if
				// it also moved up or down.
				if (mRemoveListener != null && Math.abs(x - mDownX) > getWidth() / 2) {
					mRemoveListener.remove(from);
				}
				else if (mDropListener != null) {
					mDropListener.drop(from, to);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				stopDragging();
				break;
		}

		// The whole gesture is consumed while dragging, so the list neither scrolls nor clicks
		// meanwhile.
		return true;
	}

	/**
	 * The list position of the row at height y, with the dragged row counted at its own place.
	 * Above the rows it is the first shown, below them the last shown, and in a gap between two
	 * rows it stays as it was.
	 */
	private int targetPosition(int y) {
		int count = getChildCount();

		if (count == 0) {
			return mDragPos;
		}

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int top = child.getTop();
			int bottom = child.getBottom();

			if (child == mDragView) {
				// Undoing the dragged row's vertical offset tests it at its own place, so it does
				// not hide the row it is held over.
				top -= mOffsetY;
				bottom -= mOffsetY;
			}

			if (y >= top && y < bottom) {
				return getFirstVisiblePosition() + i;
			}
		}

		if (y < getChildAt(0).getTop()) {
			return getFirstVisiblePosition();
		}

		if (y >= getChildAt(count - 1).getBottom()) {
			return getLastVisiblePosition();
		}

		return mDragPos;
	}

	/**
	 * The right edge of the handle, counted from the row's left.
	 */
	private int handleRight(View row, View handle) {
		int right = handle.getWidth();

		// Each view's left is relative to its parent, so adding them up the chain gives the
		// handle's position in the row. The handle comes from row.findViewById, so the walk always
		// reaches the row.
		for (View v = handle; v != row; v = (View) v.getParent()) {
			right += v.getLeft();
		}

		return right;
	}

	/**
	 * Puts the dragged row back in its place; the layout asked for here does so too if the list
	 * laid it out again meanwhile.
	 */
	private void stopDragging() {
		// Negating the stored offsets returns the view to where it was laid out.
		mDragView.offsetLeftAndRight(-mOffsetX);
		mDragView.offsetTopAndBottom(-mOffsetY);
		mDragView = null;
		requestLayout();
		invalidate();
	}

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}
}
