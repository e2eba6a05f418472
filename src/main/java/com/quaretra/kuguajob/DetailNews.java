/*
 * Shows one news item's title and body, which the caller passes in as intent extras. onCreate
 * binds the views and the back button before showDetailNews fills them, because the text views
 * must be found first.
 */
package com.quaretra.kuguajob;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kugua.kuguajob.R;

public class DetailNews extends ActionBarActivity {

    public final String TAG = "["+getClass().getSimpleName()+"] ";
    private LinearLayout ll_detailnews_ab_back;
    private TextView     tv_detailNews_title,
                         tv_detailNews_contant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_news);
        setViewComponent();
        setListener();
        showDetailNews();
    }

    public void showDetailNews() {

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The keys must match the caller's spelling exactly. getExtras returns null when the
        // intent carries no extras, so callers must always supply these two values.
        String detailNews_title = bundle.getString("DetailNews_Titie");
        String detailNews_contant = bundle.getString("DetailNews_Contant");
        Log.e("==>Log<==",TAG+"detailNews_title => "+ detailNews_title);
        Log.e("==>Log<==",TAG+"detailNews_Contant => "+ detailNews_contant);

        tv_detailNews_title.setText(detailNews_title);
        tv_detailNews_contant.setText(detailNews_contant);
    }

    public void setViewComponent(){
        ll_detailnews_ab_back 			=	(LinearLayout) 	findViewById(R.id.ll_detailnews_ab_back);
        tv_detailNews_title				=	(TextView) 		findViewById(R.id.tv_detailNews_title);
        tv_detailNews_contant			=	(TextView) 		findViewById(R.id.tv_detailNews_contant);
    }

    public void setListener(){
        // The back area in the header behaves like the system back key.
        ll_detailnews_ab_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
