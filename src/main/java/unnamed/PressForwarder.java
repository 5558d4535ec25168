/*
 * Turns a press on a view that is then dragged outside it into a drag inside a popup list. On down
 * it posts tap and long-press runnables. When the pointer leaves the view's bounds plus touch
 * slop, it cancels them, starts the popup through onForwardingStarted, and from then on translates
 * each event into the drop-down list's coordinates. Mode 0 serves an action menu item view and
 * mode 1 an overflow button; forwarding and activePointerId persist between onTouch calls.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.view.menu.ActionMenuItemView;

public final class PressForwarder implements View.OnTouchListener, View.OnAttachStateChangeListener {
	public int activePointerId;
	public boolean forwarding;
	public final int[] locationBuffer = new int[2];
	public int mode = 0;
	public ForwarderRunnable longPressRunnable;
	public final int longPressTimeout;
	public ForwarderRunnable tapRunnable;
	public final int tapTimeout;
	public final float touchSlop;
	public View sourceView;
	public final View view;

	public PressForwarder(View view) {
		this.view = view;
		view.setLongClickable(true);
		view.addOnAttachStateChangeListener(this);
		this.touchSlop = (float) ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
		int tapTimeoutI = ViewConfiguration.getTapTimeout();
		this.tapTimeout = tapTimeoutI;
		// The long-press delay is the midpoint of the system tap and long-press timeouts, e.g. 100
		// and 500 ms give 300.
		this.longPressTimeout = (tapTimeoutI + ViewConfiguration.getLongPressTimeout()) / 2;
	}

	public PressForwarder(ActionMenuItemView actionMenuItemView) {
		this((View) actionMenuItemView);
		this.sourceView = actionMenuItemView;
	}

	/**
	 * Touches are watched on anchor, while the popup and presenter come from button.
	 */
	public PressForwarder(OverflowButton button, OverflowButton anchor) {
		this((View) anchor);
		this.mode = 1;
		this.sourceView = button;
	}

	public final void cancelPending() {
		ForwarderRunnable longPress = this.longPressRunnable;
		if (longPress != null) {
			this.view.removeCallbacks(longPress);
		}
		ForwarderRunnable tap = this.tapRunnable;
		if (tap != null) {
			this.view.removeCallbacks(tap);
		}
	}

	/**
	 * Returns null when any link to the popup helper is missing, and each caller checks for that.
	 */
	public final ShowablePopup getPopup() {
		switch (mode) {
			case 0: {
				PopupCallback callback = ((ActionMenuItemView) this.sourceView).m;
				if (callback != null) {
					ActionPopupCallback actionCallback = (ActionPopupCallback) callback;
					PopupHelper helper = actionCallback.presenter.actionButtonPopup;
					if (helper == null) {
						return null;
					}
					return helper.getPopup();
				}
				return null;
			}

			default: {
				PopupHelper overflowHelper = ((OverflowButton) this.sourceView).presenter.overflowPopup;
				if (overflowHelper == null) {
					return null;
				}
				return overflowHelper.getPopup();
			}

		}
	}

	/**
	 * Mode 0 succeeds only if the item's invoker accepts the item and its popup is then showing;
	 * mode 1 asks the presenter to show the overflow menu and always succeeds.
	 */
	public final boolean onForwardingStarted() {
		switch (mode) {
			case 0: {
				ActionMenuItemView actionMenuItemView = (ActionMenuItemView) this.sourceView;
				ItemInvoker invoker = actionMenuItemView.k;
				if (invoker == null || !invoker.invokeItem(actionMenuItemView.h)) {
					return false;
				}
				ListPopup popup = (ListPopup) getPopup();
				return popup != null && popup.isShowing();
			}

			default: {
				((OverflowButton) this.sourceView).presenter.showOverflowMenu();
				return true;
			}

		}
	}

	@Override
	public final boolean onTouch(View v, MotionEvent motionEvent) {
		boolean wasForwarding = this.forwarding;
		boolean forward;
		decided: {
			if (wasForwarding) {
				ListPopup popup = (ListPopup) getPopup();
				if (popup != null && popup.isShowing()) {
					DropDownList dropDownList = (DropDownList) popup.getListView();
					if (dropDownList != null && dropDownList.isShown()) {
						// The copy is shifted by this view's screen position and back by the
						// list's, so coordinates relative to this view become relative to the
						// list.
						MotionEvent obtainNoHistory = MotionEvent.obtainNoHistory(motionEvent);
						int[] location = this.locationBuffer;
						this.view.getLocationOnScreen(location);
						obtainNoHistory.offsetLocation((float) location[0], (float) location[1]);
						dropDownList.getLocationOnScreen(location);
						obtainNoHistory.offsetLocation((float) (-location[0]), (float) (-location[1]));
						boolean onForwardedEvent = dropDownList.onForwardedEvent(obtainNoHistory, this.activePointerId);
						obtainNoHistory.recycle();
						int actionMasked = motionEvent.getActionMasked();
						// Forwarding continues while the list accepts the event and the event is
						// not up (1) or cancel (3).
						if (onForwardedEvent && actionMasked != 1 && actionMasked != 3) {
							forward = true;
							break decided;
						}
					}
				}
				// Forwarding ends here unless an overflow menu open is still pending.
				boolean stopped;
				// Mode 1 keeps forwarding while the presenter still has an open pending, and
				// otherwise hides the overflow menu. Mode 0 dismisses a showing popup and stops.
				switch (mode) {
					case 1: {
						ActionMenuController presenter = ((OverflowButton) this.sourceView).presenter;
						if (presenter.pendingOpenRunnable != null) {
							stopped = false;
							break;
						}
						presenter.hideOverflowMenu();
						stopped = true;
						break;
					}

					default: {
						ListPopup current = (ListPopup) getPopup();
						if (current != null && current.isShowing()) {
							current.dismiss();
						}
						stopped = true;
						break;
					}

				}
				forward = !stopped;
			} else {
				if (!this.view.isEnabled()) {
					forward = false;
				} else {
					int actionMasked2 = motionEvent.getActionMasked();
					if (actionMasked2 != 0) {
						if (actionMasked2 != 1) {
							forward = false;
							if (actionMasked2 == 2) {
								int findPointerIndex = motionEvent.findPointerIndex(this.activePointerId);
								if (findPointerIndex >= 0) {
									float x = motionEvent.getX(findPointerIndex);
									float y = motionEvent.getY(findPointerIndex);
									float slop = this.touchSlop;
									float minEdge = -slop;
									// Outside means beyond the view's own box widened by touchSlop
									// on every side: with width 100 and slop 8, x from -8 up to
									// but not including 108 stays inside.
									if (!(x >= minEdge) || !(y >= minEdge)
											|| !(x < ((float) (this.view.getRight() - this.view.getLeft())) + slop)
											|| !(y < ((float) (this.view.getBottom() - this.view.getTop())) + slop)) {
										cancelPending();
										// Keeps the parent from taking over the gesture now that
										// it is being redirected.
										this.view.getParent().requestDisallowInterceptTouchEvent(true);
										forward = onForwardingStarted();
									}
								}
							} else if (actionMasked2 == 3) {
								cancelPending();
							}
						} else {
							cancelPending();
							forward = false;
						}
					} else {
						// Down records the pointer to follow and reuses the two runnables,
						// creating them on first use.
						this.activePointerId = motionEvent.getPointerId(0);
						if (this.tapRunnable == null) {
							this.tapRunnable = new ForwarderRunnable(this, 0);
						}
						this.view.postDelayed(this.tapRunnable, (long) this.tapTimeout);
						if (this.longPressRunnable == null) {
							this.longPressRunnable = new ForwarderRunnable(this, 1);
						}
						this.view.postDelayed(this.longPressRunnable, (long) this.longPressTimeout);
						forward = false;
					}
				}
				// A synthetic cancel event (action 3) clears this view's own press handling before
				// the popup takes over.
				if (forward) {
					long uptimeMillis = SystemClock.uptimeMillis();
					MotionEvent obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
					this.view.onTouchEvent(obtain);
					obtain.recycle();
				}
			}
		}
		this.forwarding = forward;
		// Returning true also for the event that ends forwarding keeps that event from reaching
		// the view.
		return forward || wasForwarding;
	}

	@Override
	public final void onViewAttachedToWindow(View v) {
	}

	@Override
	public final void onViewDetachedFromWindow(View v) {
		this.forwarding = false;
		this.activePointerId = -1;
		ForwarderRunnable tap = this.tapRunnable;
		if (tap != null) {
			this.view.removeCallbacks(tap);
		}
	}
}
