package app.mireria;

import android.animation.Animator;

/** Ends the saving flow once the completion icon has faded in: the hidden circle stops. */
class AnimationEndListener implements Animator.AnimatorListener {
	private final AdvancedSavingFragment fragment;

	AnimationEndListener(AdvancedSavingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		fragment.circleView.removeCallbacks(fragment.animationTask);
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
