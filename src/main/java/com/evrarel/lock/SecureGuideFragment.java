/*
 * Runs a three-step setup wizard: draw a new unlock pattern, draw it again to confirm, then enter
 * an optional recovery email. onCreateContentView builds the layout, inflates the pattern board
 * from a stub and starts step 0. onPatternDetected advances the step as the board reports finished
 * drawings, and goToStep swaps the pattern board for the email form. The confirmed pattern is
 * saved before the email step; with skipSteps set, the hosting activity finishes right after
 * saving instead. The save button validates the email, stores it and calls the subclass's
 * onSetupDone; host is set in onCreate and is needed while the view is built.
 */
package com.evrarel.lock;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.evrarel.common.R;
import com.evrarel.frame.ActionBarHost;
import com.evrarel.frame.BaseFragment;
import com.evrarel.frame.util.AppUtils;
import com.evrarel.lock.pattern.LockPatternUtils;
import com.evrarel.lock.pattern.LockPatternView;
import com.evrarel.lock.pattern.LockPatternView.Cell;
import com.evrarel.lock.pattern.LockPatternView.DisplayMode;
import com.evrarel.lock.pattern.LockPatternView.OnPatternListener;
import com.evrarel.lock.pattern.PatternBoard;
import com.evrarel.lock.widget.GuideStepLineView;
import com.evrarel.widget.DialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 密码设置向导
 * 
 */
public abstract class SecureGuideFragment extends BaseFragment implements Handler.Callback, OnPatternListener {

	private ActionBarHost host;
	private Resources resources;
	private GuideStepLineView stepLine1;
	private GuideStepLineView stepLine2;
	private View stepOne, stepTwo, stepThree;
	
	private PatternBoard patternController;
	private LockPatternView patternView;
	/**
	 * When true the step indicator is hidden and the activity finishes as soon as the pattern is
	 * confirmed.
	 */
	private boolean skipSteps = false;
	/**
	 * Current wizard step: 0 first drawing, 1 confirmation, 2 email entry; read by
	 * onPatternDetected and handleMessage.
	 */
	private int step = 0;
	
	private View securityLayout;
	private TextView emailField;

	/**
	 * Copy of the accepted first drawing; step 1 compares the confirmation against it with
	 * List.equals, so cell order matters.
	 */
	private ArrayList<Cell> firstPattern;

	@Override
	public void onMessage(int what, Message msg) {
		
	}

	@Override
	public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.lock_guide, null);
		securityLayout = findView(R.id.guide_security_layout);
		emailField = (EditText) findView(R.id.guide_security_email_edittext);
		stepLine1 = (GuideStepLineView) findView(R.id.guide_step_line1);
		stepLine2 = (GuideStepLineView) findView(R.id.guide_step_line2);
		stepOne = findView(R.id.guide_step_one);
		stepTwo = findView(R.id.guide_step_two);
		stepThree = findView(R.id.guide_step_three);
		// Steps two and three are only marked in handleMessage, based on step.
		stepOne.setSelected(true);
		
		findView(R.id.guide_save_button).setOnClickListener(this);
		
		// 预填已保存的邮箱地址
		String currentEmail = SecurePrefs.getSecureEmail(host);
		// getSecureEmail returns an empty string when nothing is stored, so the field stays blank
		// then.
		if (!TextUtils.isEmpty(currentEmail)) {
			emailField.setText(currentEmail);
		}

		View stepsView = findView(R.id.guide_steps);
		stepsView.setVisibility(skipSteps ? View.GONE : View.VISIBLE);
		
		// Must run before goToStep(0), which uses patternController.
		setupPatternBoard();
		
		goToStep(0);

		View moreView = findView(R.id.lock_board_more);
		moreView.setVisibility(View.GONE);
	}

	@Override
	public void onPatternDetected(List<Cell> pattern) {
		if (step == 0) {
			// A drawing under 4 cells is rejected: e.g. 3 cells shows the too-short header with 4
			// as the minimum, flashes wrong, clears, and step stays 0.
			if (pattern.size() < 4) {
				patternController.setHeaderText(activity.getString(R.string.lockpattern_recording_incorrect_too_short,
						4));
				patternView.setDisplayMode(DisplayMode.Wrong);
				patternView.postClearPattern();
			} else {
				firstPattern = new ArrayList<Cell>(pattern);
				goToStep(1);
			}
		} else if (step == 1) {
			// Element-by-element comparison: the same cells in another order count as a mismatch.
			if (firstPattern.equals(pattern)) {
			
				// Saved before the email step, so the pattern is kept even if the email is never
				// entered.
				LockPatternUtils.savePattern(host, pattern);
				// finishIfDone ends the activity when skipSteps is set; otherwise the wizard moves
				// on to the email form.
				if (!finishIfDone(true)) {
					goToStep(2);
				}
			} else {
				// On mismatch step stays 1 and firstPattern is kept, so only the confirmation is
				// redrawn.
				patternView.setDisplayMode(DisplayMode.Wrong);
				patternView.postClearPattern();
				patternController.setHeaderTextRes(R.string.lockpattern_need_to_unlock_wrong);
			}
		}
	}

	@Override
	public void onPatternCellAdded(List<Cell> pattern) {
	}
	
	@Override
	public void onPatternStart() {
		patternController.setHeaderTextRes(R.string.lockpattern_recording_inprogress);
	}

	@Override
	public void onPatternCleared() {
	}
	
	/**
	 * Stores whatever the field holds, including an empty string when the user accepts the
	 * empty-email warning.
	 */
	private void saveEmail() {
		String email = emailField.getText().toString();
		SecurePrefs.saveSecureEmail(host, email);
		AppUtils.showToast(host, R.string.save_done);
		onSetupDone();	
	}
		
	public abstract void onSetupDone();

	private void updateStepLines(int step) {
		stepLine1.setSelected(step >= 1, this);
		stepLine2.setSelected(step >= 2, this);
	}

	/**
	 * Returns true only when skipSteps is set, after showing a toast and finishing with RESULT_OK,
	 * so the caller does not advance.
	 */
	private boolean finishIfDone(boolean success) {
		if (skipSteps) {
			AppUtils.showToast(activity, R.string.lockpattern_pattern_entered_header);
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
			return true;
		}
		return false;
	}
	
	private void goToStep(int step) {
		this.step = step;
		updateStepLines(this.step);

		switch (this.step) {
		case 0:
			patternController.getPatternView().clearPattern();
			patternController.setHeaderTextRes(R.string.lockpattern_recording_intro_header);
			break;
		case 1:
			// The board is made visible and the email form hidden, and the keyboard dropped, in
			// case step 1 is reached with the form showing.
			patternController.getBoardLayout().setVisibility(View.VISIBLE);
			securityLayout.setVisibility(View.GONE);
			AppUtils.hideSoftInput(activity, emailField);
			// Cleared after a delay rather than at once, so the first drawing stays on screen
			// briefly.
			patternController.getPatternView().clearPatternDelayed(300);
			patternController.setHeaderTextRes(R.string.lockpattern_need_to_confirm);
			break;
		case 2:
			// Step 2 hides the board and focuses the email field.
			patternController.getBoardLayout().setVisibility(View.GONE);
			securityLayout.setVisibility(View.VISIBLE);
			emailField.requestFocus();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity must implement ActionBarHost, or this cast throws
		// ClassCastException.
		host = (ActionBarHost) activity;
		resources = activity.getResources();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		host.resetActionBar();
		host.resetTitle();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Markers follow step: at step 1 only step two is selected besides step one; at step 2
		// both are.
		stepTwo.setSelected(step >= 1);
		stepThree.setSelected(step >= 2);
		return false;
	}
	
	/**
	 * Declare the controller for setting the pattern.
	 */
	private void setupPatternBoard() {
		ViewStub stub = (ViewStub) findView(R.id.guide_patternboard);
		// The stub is replaced by the board layout, which is then found by
		// lock_board_whole_layout.
		stub.inflate();
		
		View wholeLayout = contentView.findViewById(R.id.lock_board_whole_layout);
		
		patternController = new PatternBoard(host, wholeLayout, false);
		patternController.setBoardMode(0);

		patternView = patternController.getPatternView();
		
		patternView.setOnPatternListener(this);
		patternView.setInChooseMode(true);
	}
				
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.guide_save_button) {
			String email = emailField.getText().toString();
			// A non-empty but invalid address only shows an error toast and saves nothing.
			if (!TextUtils.isEmpty(email) && !AppUtils.isValidEmail(email)) {
				AppUtils.showToast(activity, R.string.email_error);
				return;
			}
			
			// An empty address asks for confirmation first; OK saves the empty value, Back just
			// closes the dialog.
			if (TextUtils.isEmpty(email)) {
				DialogBuilder builder = new DialogBuilder(host);
				builder.setCancelable(true).setTitle(R.string.warning);
				builder.setMessage(R.string.secure_email_empty_warning);
				builder.setNegativeButton(R.string.back, null);
				builder.setPositiveButton(android.R.string.ok, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						saveEmail();
					}
				}).show();
				return;
			}
			
			saveEmail();
		}
	}
}
