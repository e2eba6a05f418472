/*
 * Account page for a signed-in user. onCreate builds the SQLite handler and the session manager,
 * and when the session's login flag is 0 it runs logoutUser, which clears the flag and the stored
 * user, opens LoginPage and finishes this page. finish does not end onCreate, so the views are
 * still set up and titled afterwards. The page shows the user's name from AppController and links
 * to personal info editing and logout. Three views copy the customer service number to the
 * clipboard on a long press, and the bottom navigation bar is wired to four other pages.
 */
package com.quaretra.kuguajob;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.app.AppController;
import com.quaretra.kuguajob.helper.SQLiteHandler;
import com.quaretra.kuguajob.helper.SessionManager;

public class IsSignedIn extends ActionBarActivity {
    public static final String TAG="["+IsSignedIn.class.getSimpleName()+"]";
    private ImageButton imgbtn_navi_home_home, imgbtn_navi_home_search, imgbtn_navi_home_myfavorite, imgbtn_navi_home_settings;
    private TextView tvbtn_IsSignedIn_logout, tvbtn_IsSignedIn_modifypersonalinfo, tv_IsSignedIn_title;
    private LinearLayout ll_issignedin_ab_back;
    private TextView txv_kugua_qq_contain1, txv_kugua_qq_contain2;
    ImageView iv_kugua_qq_contain;
    /**
     * db holds the locally stored user rows that logout deletes; session holds the login flag that
     * onCreate checks.
     */
    private SQLiteHandler db;
    private SessionManager session;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_is_signed_in);
        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());

            // session manager
        session = new SessionManager(getApplicationContext());
        Log.d("==>Log<==", TAG + "isLoggedIn: " + session.isLoggedIn());
        // isLoggedIn returns an int; 0 is the value logoutUser writes, so it marks a signed-out
        // session.
        if (session.isLoggedIn() == 0) {
            logoutUser();
        }
        // These run even after logoutUser above, so the views are wired even when the page is
        // already finishing.
        setViewComponent();
        setListener();
        setNaviBar();
        // The shown name comes from AppController, not from the SQLite handler opened above.
        String name = AppController.getInstance().getKuguaUserName(TAG);
        Log.d("==>Log<==", TAG + "name = " + name);
        tv_IsSignedIn_title.setText(name);
    }

    private void setListener() {
        tvbtn_IsSignedIn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutUser();

            }
        });
        tvbtn_IsSignedIn_modifypersonalinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the personal info editor on top of this page, which stays on the back
                // stack.
                Intent intent = new Intent(IsSignedIn.this, PersonalInfo.class);
                startActivity(intent);
            }
        });
        ll_issignedin_ab_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action bar's back area behaves like the system back key.
                onBackPressed();
            }
        });
        // The image and the two text views below get the same long-press handling, each built
        // separately.
        iv_kugua_qq_contain.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.e(TAG, "iv_kugua_qq_contain onLongClick:");
// 将客服号码复制到剪贴板
                ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip has no label; its text is the customer service number from
                // AppController's app info.
                cm.setPrimaryClip(ClipData.newPlainText(null,AppController.getInstance().AppInfo().getCustomer_service_number()));
// 读取剪贴板内容
                if (cm.hasPrimaryClip()) {
                    // Reached only when the clipboard reports a primary clip after the copy; it
                    // reads the first item of that clip before showing the confirmation toast.
                    ClipData cd = cm.getPrimaryClip();
                    ClipData.Item item = cd.getItemAt(0);
                    CharSequence info = item.getText();
                    Toast.makeText(getApplicationContext(), "苦瓜客服QQ帐号已复制", Toast.LENGTH_LONG).show();
                }
                // Returning true consumes the long press, so no click fires for the same touch.
                return true;
            }
        });
        txv_kugua_qq_contain1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.e(TAG, "txv_kugua_qq_contain1 onLongClick:");
// 将客服号码复制到剪贴板
                ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText(null,AppController.getInstance().AppInfo().getCustomer_service_number()));
// 读取剪贴板内容
                if (cm.hasPrimaryClip()) {
                    ClipData cd = cm.getPrimaryClip();
                    ClipData.Item item = cd.getItemAt(0);
                    CharSequence info = item.getText();
                    Toast.makeText(getApplicationContext(), "苦瓜客服QQ帐号已复制", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
        txv_kugua_qq_contain2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.e(TAG, "txv_kugua_qq_contain2 onLongClick:");
// 将客服号码复制到剪贴板
                ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText(null,AppController.getInstance().AppInfo().getCustomer_service_number()));
// 读取剪贴板内容
                if (cm.hasPrimaryClip()) {
                    ClipData cd = cm.getPrimaryClip();
                    ClipData.Item item = cd.getItemAt(0);
                    CharSequence info = item.getText();
                    Toast.makeText(getApplicationContext(), "苦瓜客服QQ帐号已复制", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
    }

    private void setViewComponent() {
        tv_IsSignedIn_title = (TextView) findViewById(R.id.tv_IsSignedIn_title);
        tvbtn_IsSignedIn_modifypersonalinfo = (TextView) findViewById(R.id.tvbtn_IsSignedIn_modifypersonalinfo);
        tvbtn_IsSignedIn_logout = (TextView) findViewById(R.id.tvbtn_IsSignedIn_logout);
        ll_issignedin_ab_back = (LinearLayout) findViewById(R.id.ll_issignedin_ab_back);
        txv_kugua_qq_contain1 = (TextView) findViewById(R.id.txv_kugua_qq_contain1);
        txv_kugua_qq_contain2 = (TextView) findViewById(R.id.txv_kugua_qq_contain2);
        iv_kugua_qq_contain = (ImageView) findViewById(R.id.iv_kugua_qq_contain);
    }

    /**
     * Logging out the user. Will set isLoggedIn flag to false in shared
     * preferences Clears the user data from sqlite users table
     */
    private void logoutUser() {
        // Writes 0, the same value the onCreate check treats as signed out.
        session.setLogin(0);

        // This runs before LoginPage starts, so the user row is already gone when the sign-in
        // screen opens.
        db.deleteUsers();

        // Launching the login activity
        Intent intent = new Intent(this, LoginPage.class);
        // LoginPage is started before this page finishes, so the user lands on the sign-in screen.
        startActivity(intent);
        // Finishing removes this page, so back from LoginPage does not return to the account
        // screen.
        finish();
    }
    /**
     * Finds the four navigation buttons and gives each a click handler that starts another page.
     */
    public void setNaviBar(){
        // Replaces the SessionManager made in onCreate with a new one for the same application
        // context.
        session = new SessionManager(getApplicationContext());
        imgbtn_navi_home_home = (ImageButton) findViewById(R.id.imgbtn_navi_home_home);
        imgbtn_navi_home_search = (ImageButton) findViewById(R.id.imgbtn_navi_home_search);
        imgbtn_navi_home_settings = (ImageButton) findViewById(R.id.imgbtn_navi_home_settings);
        imgbtn_navi_home_myfavorite = (ImageButton) findViewById(R.id.imgbtn_navi_home_myfavorite);
        imgbtn_navi_home_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_navi_home = new Intent(IsSignedIn.this, Home.class);
                // REORDER_TO_FRONT brings an existing Home instance in this task forward instead
                // of stacking a new one; the search and favorite buttons below do the same.
                int_navi_home.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_home);
            }
        });
        imgbtn_navi_home_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_navi_search = new Intent(IsSignedIn.this, SearchPage.class);
                int_navi_search.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_search);
            }
        });
        imgbtn_navi_home_myfavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_navi_myfavorite = new Intent(IsSignedIn.this, MyFavorite.class);
                int_navi_myfavorite.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_myfavorite);
            }
        });
        imgbtn_navi_home_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other three buttons, this one adds no reorder flag, so LoginPage is
                // started in the usual way on each press.
                Intent int_navi_settings = new Intent(IsSignedIn.this, LoginPage.class);
                startActivity(int_navi_settings);
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_is_signed_in, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
