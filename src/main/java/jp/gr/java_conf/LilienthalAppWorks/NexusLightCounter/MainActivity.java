/*
 * Records counted entries into a local database and shows the running and same-day totals.
 * onCreate fills the category spinner from M02_CATEGORY. Choosing a category rebuilds the content
 * spinner from M03_CONTENTS filtered by _category. A content choice or a change to the bonus
 * checkbox looks up a rank comment, which labels the submit button and enables or disables it.
 * Submitting inserts a row and refreshes the totals. The shared dbAdapter is opened and closed
 * around each query, and AppCCloud is started in onCreate and ended in finish().
 */
package jp.gr.java_conf.LilienthalAppWorks.NexusLightCounter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.app_c.cloud.sdk.AppCCloud;

public class MainActivity extends ActionBarActivity {
    /**
     * Used by onKeyDown for the back-key interstitial call, so both that and finish() expect
     * onCreate to have run.
     */
    private AppCCloud appCCloud;		    // AppC Cloudコンテナ

    Spinner spnContentsCategory;
    Spinner spnCompContent;
    CheckBox cbxBonusTime;
    Button submit;
    ImageButton glass;
    TextView mTotalPoint;
    TextView mDaylyPoint;
    TextView txtBldNm;
    Button main;
    Button datalist;

    /**
     * Static and reassigned on every onCreate, so the listeners and helpers read whichever
     * instance the latest activity created.
     */
    static SharedPreferences prefs;

    // アダプタ
    static SpinnerAdapter mCategorySpinnerAdapter;
    static SpinnerAdapter mContentsSpinnerAdapter;

    // DB
    static DataBaseAdapter dbAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // prefs and dbAdapter must be set before getLightData and setDataToSpinner run, and
        // findViews must run before setListeners because the listeners attach to the fields it
        // fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 設定値取得
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // DBアダプタ初期化
        dbAdapter = new DataBaseAdapter(this);

        // view取得
        findViews();
        // イベントリスナの設定
        setListeners();

        // 画面初期化時に表示するデータを取得
        txtBldNm.setText("1.1.1");

        // An empty where clause loads every category row; the content spinner is filled only once
        // the listener below receives a category selection.
        setDataToSpinner(spnContentsCategory, mCategorySpinnerAdapter, "M02_CATEGORY", "");
        main.setEnabled(false);

        spnContentsCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String sqlWhere = "WHERE _category = ";

                // The filter comes from the spinner position, not from the selected Pair's key:
                // positions 0–4 map to '1'–'5', so position 2 gives "WHERE _category = '3'". Any
                // other position loads all contents.
                switch (position) {
                    case 0:
                        sqlWhere += "'1'";
                        break;
                    case 1:
                        sqlWhere += "'2'";
                        break;
                    case 2:
                        sqlWhere += "'3'";
                        break;
                    case 3:
                        sqlWhere += "'4'";
                        break;
                    case 4:
                        sqlWhere += "'5'";
                        break;
                    default:
                        sqlWhere = "";
                        break;
                }

                // Replacing the content adapter changes that spinner's selection, whose listener
                // then refreshes the submit button text.
                setDataToSpinner(spnCompContent, mContentsSpinnerAdapter, "M03_CONTENTS", sqlWhere);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        getLightData();
        appCCloud = new AppCCloud(this).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, PreferenceScreen.class);
            // The request code comes from an integer resource so onActivityResult can compare
            // against the same value.
            startActivityForResult(intent, getResources().getInteger(R.integer.requestcode_preference));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void findViews() {
        spnContentsCategory = (Spinner) findViewById(R.id.spnContentsCategory);
        spnCompContent = (Spinner) findViewById(R.id.spnCompleteContent);
        cbxBonusTime = (CheckBox) findViewById(R.id.chkBounusTime);
        submit = (Button) findViewById(R.id.btnSubmit);
        glass = (ImageButton) findViewById(R.id.ibtGlass);
        mTotalPoint = (TextView) findViewById(R.id.lblTotalPoint);
        mDaylyPoint = (TextView) findViewById(R.id.numDailyPoint);
        txtBldNm = (TextView) findViewById(R.id.txtBldNm);
        main = (Button) findViewById(R.id.btnToMain);
        datalist = (Button) findViewById(R.id.btnToDatalist);
    }

    /**
     * 各ユーザーインタフェースのイベントリスナ
     */
    protected void setListeners() {
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Selected items are the Pairs built in setDataToSpinner; first holds column 0 of
                // the row. Both spinners must have a selection here.
                Pair<String, String> pCategory = (Pair) spnContentsCategory.getSelectedItem();
                Pair<String, String> pContent = (Pair) spnCompContent.getSelectedItem();
                Boolean blnBonusTime = cbxBonusTime.isChecked();
                String bonusFlg = "0";

                // The bonus state is stored as the string "1" or "0".
                if (blnBonusTime) bonusFlg = "1";

                dbAdapter.open();
                dbAdapter.insertLightData(pCategory.first, pContent.first, bonusFlg);

                // Reloads both totals from the database so the new row is reflected immediately.
                getLightData();

                // バイブレータを短時間振動する
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // A 50 ms pulse; the vibrator service needs the VIBRATE permission.
                vibrator.vibrate(50);
            }
        });

        glass.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String msg;

                dbAdapter.open();

                // The displayed total is parsed back to an int, so the label must still hold plain
                // decimal text from getLightData. The message is column 0 of the first row, and at
                // least one row is expected.
                Cursor c = dbAdapter.getZodiacMessage(Integer.parseInt(mTotalPoint.getText().toString()));
                c.moveToFirst();
                msg = c.getString(0);

                c.close();
                dbAdapter.close();

                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });

        spnCompContent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setCommentToSubmit();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        cbxBonusTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setCommentToSubmit();
            }
        });

        // The button is disabled in onCreate and its click does nothing.
        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });

        datalist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is closed before switching screens; on return, onActivityResult
                // reloads the totals.
                dbAdapter.close();

                Intent intent = new Intent(MainActivity.this, DataListActivity.class);
                startActivityForResult(intent, getResources().getInteger(R.integer.requestcode_datalist));
            }
        });
    }

    /**
     * LightPointの取得
     */
    protected void getLightData() {
        // Total = default_point preference + sum for all rows. Example: preference "100" and
        // database sum "25" give 125.
        int point = 0;

        dbAdapter.open();

        // 全件対象
        Cursor c = dbAdapter.getTotalLight(false);
        c.moveToFirst();
        // The preference is kept as a string, so Integer.parseInt throws NumberFormatException if
        // it is not an integer.
        String defpoint = common.isNull(prefs.getString("default_point", "0"), "0");
        point += Integer.parseInt(defpoint);
        point += Integer.parseInt(common.isNull(c.getString(0), "0"));
        mTotalPoint.setText(String.valueOf(point));
        c.close();

        // 当日のみ対象
        c = dbAdapter.getTotalLight(true);
        c.moveToFirst();
        // The daily figure is shown as returned, without the default_point offset.
        mDaylyPoint.setText(common.isNull(c.getString(0), "0"));
        c.close();
        dbAdapter.close();
    }

    /**
     * スピナーにデータを読み込む
     */
    protected void setDataToSpinner(Spinner spn, SpinnerAdapter spnAdapter, String tableName, String where) {
        ArrayList<Pair<String, String>> spinnerItemList = new ArrayList<>();

        dbAdapter.open();

        Cursor c = dbAdapter.getSpinnerData(tableName, where);
        boolean mov = c.moveToFirst();
        while (mov) {
            // Column 0 becomes the Pair key and column 1 its label; rows keep the cursor's order.
            spinnerItemList.add(new Pair<>(c.getString(0), c.getString(1)));
            mov = c.moveToNext();
        }

        KeyValuePairAdapter tempAdapter = new KeyValuePairAdapter(MainActivity.this, android.R.layout.simple_spinner_item, spinnerItemList);
        tempAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // A new adapter is built and set on every call, so a category change fully replaces the
        // content list.
        spn.setAdapter(tempAdapter);

        // The cursor can be closed here because the values were already copied into the list.
        c.close();
        dbAdapter.close();
    }

    /**
     * 送信アイコン下のテキスト設定
     */
    protected void setCommentToSubmit() {
        Pair<String, String> pCategory = (Pair) spnContentsCategory.getSelectedItem();
        Pair<String, String> pContent = (Pair) spnCompContent.getSelectedItem();
        Boolean blnBonusTime = cbxBonusTime.isChecked();
        String bonusFlg = "0";

        if (blnBonusTime) bonusFlg = "1";

        dbAdapter.open();

        Cursor c = dbAdapter.getRankComment(pCategory.first, pContent.first, bonusFlg);
        c.moveToFirst();
        // The button is enabled first so a previously disabled state is cleared before the lookup
        // result is applied.
        submit.setEnabled(true);

        // A null comment means the category, content and bonus combination has no rank entry, so
        // the button shows not_applicable and is disabled, which blocks inserting that
        // combination.
        if (c.getString(0) == null) {
            submit.setText(R.string.not_applicable);
            submit.setEnabled(false);
        } else {
            submit.setText(c.getString(0));
        }

        c.close();
        dbAdapter.close();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Both paths reload the totals: the data list may have changed stored rows, and the
        // preferences may have changed default_point.
        if (requestCode == getResources().getInteger(R.integer.requestcode_datalist)) {
            getLightData();
        } else if (requestCode == getResources().getInteger(R.integer.requestcode_preference)) {
            getLightData();
        }
    }

    @Override public void finish() {
        super.finish();
        // The AppCCloud session is ended after the activity's own finish.
        appCCloud.finish();
    }

    /**
     * 端末のキーが押されたときに呼ばれる
     * @param keyCode キーコード
     * @param event イベント
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true and only triggers the interstitial finish
        // call; the activity is not finished here. Other keys return false without reaching super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //戻るボタンが押されたときの処理
            {
                appCCloud.Ad.callRecInterstitialFinish();

                return true;
            }
        }
        return false;
    }
}
