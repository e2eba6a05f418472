/*
 * Shows a company introduction screen built around a slideshow. Four drawable images are added to
 * a ViewFlipper that flips on its own every 3000 ms. The first touch on the flipper stops
 * auto-play for good, and every touch is then forwarded to a GestureDetector. Its fling callback
 * moves to the previous or next image with slide animations when the horizontal travel is larger
 * than 120 pixels. setViewComponent must run before setViewFlipper and setListener, since both use
 * the flipper it finds. The detector is created in setListener, after the touch listener that uses
 * it; this works because touches only arrive once onCreate is done. The screen also wires the
 * navigation bar, the action-bar back area and an apply button.
 */
package com.quaretra.kuguajob;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.kugua.kuguajob.R;

/**
 * 企业介绍
 *
 */
public class EnterpriseInfo extends ActionBarActivity {

	private LinearLayout ll_enterpriseinfo_ab_back;

	/**
	 * The array order is the slide order, and its length sets how many slides setViewFlipper adds.
	 */
	private int[] imgs = { R.drawable.img01, R.drawable.img02,
			R.drawable.img03, R.drawable.img04 };

	/**
	 * Stays null until setListener runs, so the touch listener depends on setListener having been
	 * called.
	 */
	private GestureDetector gestureDetector = null;
	private ViewFlipper viewFlipper = null;

	private TextView txbtn_ab_enterprisehome_subtitle;

	// 导航容器按钮
	private ImageButton imgbtn_navi_home_home, imgbtn_navi_home_search,
			imgbtn_navi_home_settings, imgbtn_havi_home_myfavorite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise_info);

		// 导航栏控件
		setNaviBar();
		// 本页主体控件
		setViewComponent();

		setViewFlipper();

		// 设置监听器
		setListener();
	}

	/**
	 * 本页主体控件
	 */
	public void setViewComponent() {
		this.viewFlipper = (ViewFlipper) this
				.findViewById(R.id.viewFlipper2);

		ll_enterpriseinfo_ab_back = (LinearLayout) findViewById(R.id.ll_enterpriseinfo_ab_back);

		txbtn_ab_enterprisehome_subtitle = (TextView) findViewById(R.id.txbtn_ab_enterprisehome_subtitle);
	}

	/**
	 * 本页主体控件的监听器
	 */
	public void setListener() {

		ll_enterpriseinfo_ab_back
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 返回键的功能
						onBackPressed();
					}
				});

		// 设置手势监听器
		this.gestureDetector = new GestureDetector(this,
				new GestureDetector.OnGestureListener() {

					public boolean onDown(MotionEvent e) {
						Log.d("LOGLOG", "onDown");
						// true keeps the down event, so the flipper gets the moves and the up that
						// make a fling
						return true;
					}

					public void onShowPress(MotionEvent e) {
						Log.d("LOGLOG", "onShowPress");
					}

					// These callbacks only log. Only onDown and onFling return true.
					public boolean onSingleTapUp(MotionEvent e) {
						Log.d("LOGLOG", "onSingleTapUp");
						return false;
					}

					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						Log.d("LOGLOG", "onScroll");
						return false;
					}

					public void onLongPress(MotionEvent e) {
						Log.d("LOGLOG", "onLongPress");
					}

					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						Log.d("LOGLOG", "onFling");

						// The code takes dx = e2.getX() - e1.getX(). For a finger moving from
						// x=100 to x=300, dx is 200, which is more than 120, so the previous image
						// slides in from the left. Moving from 300 to 100 gives -200, which shows
						// the next image. A dx between -120 and 120 flips nothing.
						if (e2.getX() - e1.getX() > 120) { // 向右滑动（看左边）
							Log.d("loglog", "====> left");
							Animation rInAnim = AnimationUtils.loadAnimation(
									EnterpriseInfo.this, R.anim.push_right_in);// 向右滑动左侧进入的效果
							Animation rOutAnim = AnimationUtils
									.loadAnimation(EnterpriseInfo.this,
											R.anim.push_right_out);// 向右滑动右侧滑出的效果

							viewFlipper.setInAnimation(rInAnim);
							viewFlipper.setOutAnimation(rOutAnim);
							viewFlipper.showPrevious();
						} else if (e2.getX() - e1.getX() < -120) { // 向左滑动（看右边）
							Log.d("loglog", "====> right");
							Animation lInAnim = AnimationUtils.loadAnimation(
									EnterpriseInfo.this, R.anim.push_left_in);// 向左滑动右侧进入的效果
							Animation lOutAnim = AnimationUtils
									.loadAnimation(EnterpriseInfo.this,
											R.anim.push_left_out);// 向左滑动左侧滑出的效果

							viewFlipper.setInAnimation(lInAnim);
							viewFlipper.setOutAnimation(lOutAnim);
							viewFlipper.showNext();
						}

						// Returns true even when no flip happened, so the fling counts as handled.
						return true;
					} // End OF onFling()

				});

		txbtn_ab_enterprisehome_subtitle
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent it_enterpriseapply = new Intent(
								EnterpriseInfo.this, EnterpriseApply.class);
						startActivity(it_enterpriseapply);
					}
				});

	} // End of Method of setListener

	/**
	 * viewFlipper初始处理
	 */
	public void setViewFlipper() {
		// 循环添加预览图片
		for (int i = 0; i < imgs.length; i++) {
			// One ImageView per drawable. FIT_XY stretches each image to fill the flipper and
			// ignores its aspect ratio.
			ImageView iv = new ImageView(this);
			iv.setImageResource(imgs[i]);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);

			viewFlipper.addView(iv);// 向ViewFlipper实例里添加图片
		}

		// isAutoStart is true right after this line, so the check below reduces to whether the
		// flipper is already flipping.
		viewFlipper.setAutoStart(true);
		viewFlipper.setFlipInterval(3000);// 图片切换时的间隔时间

		// 判断viewFlipper是否在自动播放，未播放则开始自动播放
		if ((viewFlipper.isAutoStart()) && (!viewFlipper.isFlipping())) {
			viewFlipper.startFlipping();
		}

		// 对整个ImageViewFlipper实例加上触屏监听器
		this.viewFlipper
				.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						Log.d("LOGLOG", "onTouchEvent");

						// 触摸之后，便不再自动播放
						viewFlipper.stopFlipping();
						viewFlipper.setAutoStart(false);

						// The detector's result decides whether the flipper consumes the event.
						// Because onDown returns true, the rest of the gesture keeps arriving
						// here.
						return gestureDetector.onTouchEvent(event);
					}
				});
	} // End of Method of setViewFlipper

	// 导航栏
	public void setNaviBar() {
		// Same navigation wiring as the home screen. Each tap starts a new activity instance, and
		// the settings button opens the login page.
		imgbtn_navi_home_home = (ImageButton) findViewById(R.id.imgbtn_navi_home_home);
		imgbtn_navi_home_search = (ImageButton) findViewById(R.id.imgbtn_navi_home_search);
		imgbtn_navi_home_settings = (ImageButton) findViewById(R.id.imgbtn_navi_home_settings);
		imgbtn_havi_home_myfavorite = (ImageButton) findViewById(R.id.imgbtn_navi_home_myfavorite);

		imgbtn_navi_home_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 跳转到主页面Activity
				Intent int_navi_home = new Intent(EnterpriseInfo.this,
						Home.class);
				startActivity(int_navi_home);
			}
		});
		imgbtn_navi_home_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 跳转到职位搜索Activity
				Intent int_navi_search = new Intent(EnterpriseInfo.this,
						SearchPage.class);
				startActivity(int_navi_search);
			}
		});
		imgbtn_havi_home_myfavorite
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// 跳转到我的收藏Activity
						Intent int_navi_myfavorite = new Intent(
								EnterpriseInfo.this, MyFavorite.class);
						startActivity(int_navi_myfavorite);
					}
				});
		imgbtn_navi_home_settings
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// 跳转到登录页Activity
						Intent int_navi_settings = new Intent(
								EnterpriseInfo.this, LoginPage.class);
						startActivity(int_navi_settings);
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_enterprise_info, menu);
		// Returning true makes the inflated menu show.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed and does nothing else.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/* 返回键处理 */
	public void onBackPressed() {
		// Only delegates to the default behaviour. The action-bar back area calls this method too.
		super.onBackPressed();
	}

}
