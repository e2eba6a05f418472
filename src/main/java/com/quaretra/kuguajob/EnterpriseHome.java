/*
 * Shows a company's home screen. onCreate binds the navigation bar and the main views, attaches
 * click handlers, opens the company database and session manager, logs out when the session
 * reports no login, and sets the action-bar title from the stored company details. The company id
 * read in that last step is kept in a field and copied into the app-wide data holder just before
 * the intro screen opens. Logout clears the login flag and the stored rows, then replaces this
 * screen with the login page. setViewComponent must run before setListener and
 * setEnterpriseHomeTitle, because both use the views it finds.
 */
package com.quaretra.kuguajob;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.app.AppController;
import com.quaretra.kuguajob.helper.SQLiteHandler_COM;
import com.quaretra.kuguajob.helper.SessionManager;

import java.util.HashMap;

/**
 *
 * 企业主页
 *
 */
public class EnterpriseHome extends ActionBarActivity {

	/**
	 * Filled by setEnterpriseHomeTitle from the "com_id" entry of the stored company details. It
	 * stays null until then, and the intro click handler passes it on.
	 */
	private String com_id;
	private SQLiteHandler_COM db;
	private SessionManager session;

	private TextView txbtn_ab_enterprisehome_subtitle;
	private TextView tvbtn_EnterpriseHome_EnterpriseIntro, tvbtn_enterprisehome_schedule, tvbtn_enterprisehome_history, tvbtn_enterprisehome_contactkugua, tvbtn_enterprisehome_logout;
	private LinearLayout ll_enterprisehome_ab_back;
	private TextView tv_enterprisehome_ab_title;

	// 导航容器按钮
	private ImageButton imgbtn_navi_home_home, imgbtn_navi_home_search,
			imgbtn_navi_home_settings, imgbtn_havi_home_myfavorite;

	/**
	 * Built per instance from the runtime class name, so it reads "[EnterpriseHome] ", and is
	 * prefixed to this screen's log messages.
	 */
	public final String TAG = "[" + getClass().getSimpleName()
			+ "] ";
	public static final String TAG2 = "WTDBG";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise_home);

		// 导航栏控件
		setNaviBar();
		// 本页主体控件
		setViewComponent();
		// 监听器
		setListener();

		// db and session are created after setListener has run. This works because the handlers
		// that use them, such as logout, only run on a click, after onCreate has returned.
		db = new SQLiteHandler_COM(getApplicationContext());    // 创建企业数据库类实例，
		session = new SessionManager(getApplicationContext());  // Session管理器

		// 登录状态验证
		if (session.isLoggedIn() == 0) {
			logoutCom();                      // 注销企业
		}
		// 根据用户信息里的displayname显示页面标题
		setEnterpriseHomeTitle();
	}

	//displayname:企业的名称，显示为页面标题
	private void setEnterpriseHomeTitle(){
		// 获取com的信息
		HashMap<String, String> user = db.getComDetails();
		String displayname = user.get("displayname");
		com_id         		  = user.get("com_id");      // 用户id保存为成员变量

		// Logs the whole details map, not just displayname.
		Log.d("==>Log<==", TAG + "displayname = " + user.toString());
		Log.d("==>Log<==", TAG + "com_id = " + com_id);

		// 将displayname显示为页面标题
		tv_enterprisehome_ab_title.setText(displayname);
	}

	/**
	 * 本页主体控件
	 */
	public void setViewComponent() {
		txbtn_ab_enterprisehome_subtitle     = (TextView) findViewById(R.id.txbtn_ab_enterprisehome_subtitle);
		tvbtn_EnterpriseHome_EnterpriseIntro = (TextView) findViewById(R.id.tvbtn_EnterpriseHome_EnterpriseIntro);
		tvbtn_enterprisehome_schedule        = (TextView) findViewById(R.id.tvbtn_enterprisehome_schedule);
		// The history view is bound to the id tvbtn_enterprisehome_schedule_history.
		tvbtn_enterprisehome_history         = (TextView) findViewById(R.id.tvbtn_enterprisehome_schedule_history);
		tvbtn_enterprisehome_contactkugua    = (TextView) findViewById(R.id.tvbtn_enterprisehome_contactkugua);
		tvbtn_enterprisehome_logout          = (TextView) findViewById(R.id.tvbtn_enterprisehome_logout);

		ll_enterprisehome_ab_back = (LinearLayout)findViewById(R.id.ll_enterprisehome_ab_back);

		// 页面标题
		tv_enterprisehome_ab_title = (TextView)findViewById(R.id.tv_enterprisehome_ab_title);
	}

	/**
	 * 本页主体控件的监听器
	 */
	public void setListener() {
		// 申请
		txbtn_ab_enterprisehome_subtitle
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent int_enterpriseapply = new Intent(EnterpriseHome.this, EnterpriseApply.class);
						startActivity(int_enterpriseapply);
					}
				});
		// 企业介绍
		tvbtn_EnterpriseHome_EnterpriseIntro
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						//企业介绍
						Intent intent = new Intent(EnterpriseHome.this, EnterpriseIntro.class);

						// The intent carries no extras, so the company id reaches the next screen
						// only through this shared holder. It must be set before startActivity.
						AppController.getInstance().getKuguaData().setComID(com_id);

						// If an EnterpriseIntro instance already exists in the task, it is brought
						// to the front instead of a new one being created.
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);

					}
				});
		// 招聘日程
		tvbtn_enterprisehome_schedule
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent int_enterpriseposition = new Intent(EnterpriseHome.this, EnterprisePositionList.class);
						startActivity(int_enterpriseposition);
					}
				});
		// 面试历史
		tvbtn_enterprisehome_history
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent int_enterpriseHistoryPosition = new Intent(EnterpriseHome.this, EnterpriseInterviewHistoryPositionList.class);
						startActivity(int_enterpriseHistoryPosition);
					}
				});

		// 页面标题，返回键
		ll_enterprisehome_ab_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回键的功能
				onBackPressed();
			}
		});
		// 联系kugua
		tvbtn_enterprisehome_contactkugua
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});
		// 注销
		tvbtn_enterprisehome_logout
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						logoutCom();    // 注销企业
					}
				});
	}

	/**
	 * 注销企业
	 */
	private void logoutCom() {
		// First the login flag is set to 0 and the stored user rows are deleted. Then the login
		// page opens, and finish removes this screen so Back cannot return to it.
		session.setLogin(0);
		db.deleteUsers();

		Intent intent = new Intent(EnterpriseHome.this, LoginPage.class);
		startActivity(intent);
		finish();
	}

	// 导航栏
	public void setNaviBar() {
		// All four buttons start a new activity without flags, so repeated taps stack new
		// instances on the back stack.
		imgbtn_navi_home_home = (ImageButton) findViewById(R.id.imgbtn_navi_home_home);
		imgbtn_navi_home_search = (ImageButton) findViewById(R.id.imgbtn_navi_home_search);
		imgbtn_navi_home_settings = (ImageButton) findViewById(R.id.imgbtn_navi_home_settings);
		imgbtn_havi_home_myfavorite = (ImageButton) findViewById(R.id.imgbtn_navi_home_myfavorite);

		imgbtn_navi_home_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 跳转到主页面Activity
				Intent int_navi_home = new Intent(EnterpriseHome.this,
						Home.class);
				startActivity(int_navi_home);
			}
		});
		imgbtn_navi_home_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 跳转到职位搜索Activity
				Intent int_navi_search = new Intent(EnterpriseHome.this,
						SearchPage.class);
				startActivity(int_navi_search);
			}
		});
		imgbtn_havi_home_myfavorite
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// 跳转到我的收藏Activity
						Intent int_navi_myfavorite = new Intent(
								EnterpriseHome.this, MyFavorite.class);
						startActivity(int_navi_myfavorite);
					}
				});
		imgbtn_navi_home_settings
				.setOnClickListener(new View.OnClickListener() {
					// Despite the settings icon, this button opens the login page.
					public void onClick(View v) {
						// 跳转到登录页Activity
						Intent int_navi_settings = new Intent(
								EnterpriseHome.this, LoginPage.class);
						startActivity(int_navi_settings);
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_enterprise_home, menu);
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
			// The settings item is consumed here and nothing else happens.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/* 返回键处理 */
	public void onBackPressed() {
		// Only delegates to the default behaviour. The action-bar back area also routes through
		// this method.
		super.onBackPressed();
	}





} // End of Class
