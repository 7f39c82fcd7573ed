/*
 * A compound view for entering a comment. It inflates its own layout with a text field and an
 * image submit button, and exposes both through getters so the owning screen can attach the click
 * handler and read the entered text. The box does no submitting itself. All three constructors
 * repeat the same inflate-then-find steps, so the fields are set whichever constructor is used.
 */
package com.seltara.sections.journal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.DiscoverHongKong.MyHKGuide.R;

public class JournalCommentBox extends LinearLayout {
	private static final int view_layout = R.layout.journal_comment_box;
	private static final int submit_view = R.id.comment_submit_button;
	private static final int input_text_view = R.id.comment_box_text;
	private ImageButton submitButton;
	private EditText inputEditText;

	public JournalCommentBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root and attachToRoot true adds the layout as children of the
		// box, which is why findViewById on this finds both views.
		inflater.inflate(view_layout, this, true);
		submitButton = (ImageButton) findViewById(submit_view);
		inputEditText = (EditText) findViewById(input_text_view);
	}

	public JournalCommentBox(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
		submitButton = (ImageButton) findViewById(submit_view);
		inputEditText = (EditText) findViewById(input_text_view);
	}

	public JournalCommentBox(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
		submitButton = (ImageButton) findViewById(submit_view);
		inputEditText = (EditText) findViewById(input_text_view);
	}

	public ImageButton getSubmitButton() {
		return submitButton;
	}

	public EditText getInputEditText() {
		return inputEditText;
	}
}
