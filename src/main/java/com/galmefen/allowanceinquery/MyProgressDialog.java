/*
 * Shows a centered dialog from a fixed layout whose image runs the progress_anim animation while
 * the dialog is visible. show reloads the animation with a linear interpolator and starts it
 * through a Handler message, and dismiss clears it.
 */
package com.galmefen.allowanceinquery;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * MyProgressDialog defined
 */
public class MyProgressDialog extends Dialog {

	private Context mContext;
	private ImageView mImageView;
	private Animation mAnim;
	
	private static final String TAG = "MyProgressDialog";
	
	public MyProgressDialog(Context context) {
		super(context, R.style.ProgressDialogTheme);
		mContext = context;
		setContentView(R.layout.progress_dialog);
		this.setCanceledOnTouchOutside(true);
		getWindow().getAttributes().gravity = Gravity.CENTER;
	    mImageView =(ImageView)findViewById(R.id.img);  
	    mAnim = AnimationUtils.loadAnimation(context,R.anim.progress_anim);  
	}

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		setContentView(R.layout.progress_dialog);
		this.setCanceledOnTouchOutside(true);
		getWindow().getAttributes().gravity = Gravity.CENTER;
	    mImageView =(ImageView)findViewById(R.id.img);	    
	}

	@Override
	public void show() {
		super.show();
	    // Reloaded on every show, so the second constructor, which loads no animation, still gets
	    // one.
	    mAnim = AnimationUtils.loadAnimation(mContext,R.anim.progress_anim);
	    LinearInterpolator lin = new LinearInterpolator();  
		mAnim.setInterpolator(lin);  
	    mHandler.sendEmptyMessage(0);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		mImageView.clearAnimation();
	}
	
	/**
	 * Created with the dialog on the constructing thread's looper; starting the animation from a
	 * message lets it begin after show returns.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mImageView.startAnimation(mAnim);
		}
	};
}
