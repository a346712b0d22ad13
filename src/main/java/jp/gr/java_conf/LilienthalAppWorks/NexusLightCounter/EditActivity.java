/*
 * Edits one recorded entry, whose _id arrives as an intent extra keyed by DataBaseAdapter.COL_ID.
 * The category spinner is filled from M02_CATEGORY, and each category selection refills the
 * content spinner from M03_CONTENTS filtered to that category. On submit, the _id of the selected
 * category and content and the bonus checkbox are written back through updateLightData. Each
 * database use opens the adapter and closes it again around itself.
 */
package jp.gr.java_conf.LilienthalAppWorks.NexusLightCounter;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.ActionBarActivity;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class EditActivity extends ActionBarActivity {
	static DataBaseAdapter dbAdapter;
	static SpinnerAdapter mCategorySpinnerAdapter;
	static SpinnerAdapter mContentsSpinnerAdapter;
	TextView txtNewDate;
	TextView txtNewTime;
	Spinner spnContentsCategory;
	Spinner spnCompContent;
	CheckBox cbxBonusTime;

	Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		dbAdapter = new DataBaseAdapter(this);
		findViews();
		setListeners();
		// The selection listener is attached afterwards; the spinner reports its first selection
		// once laid out, which loads the matching contents.
		setDataToSpinner(spnContentsCategory, mCategorySpinnerAdapter, "M02_CATEGORY", "");
		spnContentsCategory.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// 選択されたカテゴリのコンテンツに絞り込む
				String sqlWhere = "WHERE _category = ";
				// Positions 0 to 4 map to category ids '1' to '5', so position 2 builds WHERE
				// _category = '3'; any other position loads every content unfiltered.
				switch(position) {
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
				setDataToSpinner(spnCompContent, mContentsSpinnerAdapter, "M03_CONTENTS", sqlWhere);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_edit, menu);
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
	protected void findViews() {
		txtNewDate = (TextView)findViewById(R.id.txtNewDate);
		txtNewTime = (TextView)findViewById(R.id.txtNewTime);
		spnContentsCategory = (Spinner)findViewById(R.id.spnContentsCategory);
		spnCompContent = (Spinner)findViewById(R.id.spnCompleteContent);
		cbxBonusTime = (CheckBox)findViewById(R.id.chkBounusTime);
		submit = (Button)findViewById(R.id.btnSubmit);
	}

	protected void setListeners() {
		submit.setOnClickListener(
			new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Spinner items are the Pair(_id, name) objects built in setDataToSpinner, so
					// first is the id stored in the row.
					Pair<String,String> pCategory = (Pair<String,String>)spnContentsCategory.getSelectedItem();
					Pair<String,String> pContent = (Pair<String,String>)spnCompContent.getSelectedItem();
					Boolean blnBonusTime = cbxBonusTime.isChecked();
					// The flag is stored as the text "0" or "1", the values that getDataList and
					// the rank join compare against.
					String bonusFlg = "0";
					if(blnBonusTime) {
						bonusFlg = "1";
					}
					dbAdapter.open();
					// The _id is the extra that DataListActivity put under COL_ID.
					dbAdapter.updateLightData(getIntent().getStringExtra(DataBaseAdapter.COL_ID), pCategory.first, pContent.first,bonusFlg);
					dbAdapter.close();
					Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
					// A 50 ms vibration confirms the save.
					vib.vibrate(50);
				}
			});

		txtNewDate.setOnClickListener(
			new TextView.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

		spnCompContent.setOnItemSelectedListener(
				new Spinner.OnItemSelectedListener(){
					@Override
					public void onItemSelected(AdapterView parent, View view, int position, long id) {
					}

					@Override
					public void onNothingSelected(AdapterView parent) {

					}
				});

		cbxBonusTime.setOnCheckedChangeListener(
				new CheckBox.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					}

				});


	}

	/**
	 * Opens, reads every row into Pair(_id, name) items, then closes the cursor and the adapter.
	 */
	protected void setDataToSpinner(Spinner spn, SpinnerAdapter spnAdapter, String tableName, String where) {
		ArrayList<Pair<String,String>> spinnerItemList = new ArrayList<Pair<String,String>>();
		dbAdapter.open();
		Cursor c = dbAdapter.getSpinnerData(tableName, where);

		for(boolean mov = c.moveToFirst(); mov; mov = c.moveToNext()) {
			// Column 0 is _id and column 1 the localized name returned by getSpinnerData.
			spinnerItemList.add(new Pair<String,String>(c.getString(0), c.getString(1)));
		}
		KeyValuePairAdapter tempAdapter = new KeyValuePairAdapter(this, android.R.layout.simple_spinner_item, spinnerItemList);
		tempAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn.setAdapter(tempAdapter);
		c.close();
		dbAdapter.close();
	}


}
