/*
 * Lists every recorded entry with its completion time and content name, and lets the user open one
 * for editing, delete one by long press, or delete all. loadDataList fills two parallel lists from
 * the same cursor: datalistKey keeps each row's _id and date, while data holds the maps the
 * SimpleAdapter shows, so a list position indexes both. Changes edit those lists in place and call
 * notifyDataSetChanged, because the adapter is bound to the data list object itself. Returning
 * from the edit or settings screen rebuilds both lists from the database.
 */
package jp.gr.java_conf.LilienthalAppWorks.NexusLightCounter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.ActionBarActivity;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class DataListActivity extends ActionBarActivity {
	static DataBaseAdapter dbAdapter;
	static SimpleAdapter adapter;
	ListView ls;
	Button main;
	Button datalist;
	Button deletealldata;
	/**
	 * Context menu item ids; onContextItemSelected switches on them.
	 */
	static final int DELETE_CODE = Menu.FIRST;
	static final int CANCEL_CODE = 99;
	/**
	 * Index i here and in data describe the same row, so a removal has to hit both lists at the
	 * same position.
	 */
	ArrayList<Pair<String,String>> datalistKey = new ArrayList<Pair<String,String>>();
	ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String,String>>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_list);
		dbAdapter = new DataBaseAdapter(this);
		findViews();
		setListeners();
		datalist.setEnabled(false);
		loadDataList();
		// The keys compTime and contentName map onto the two text views of each list row.
		adapter= new SimpleAdapter(
				this,
				data,
				R.layout.listitem_datalist,
				new String[] {"compTime", "contentName"},
				new int[] {R.id.txtTime, R.id.txtContent}
		);
		ls.setAdapter(adapter);
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(ls);
	}

	protected void loadDataList() {
		// The database stays open after loading; the main button or onDestroy closes it.
		dbAdapter.open();
		Cursor c = dbAdapter.getDataList();

		// Cursor columns: 0 is T01._id, 1 the completion date, 2 the content name with its bonus
		// marker.
		for(boolean mov = c.moveToFirst(); mov; mov = c.moveToNext()) {
			datalistKey.add(new Pair<String,String>(c.getString(0), c.getString(1)));
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("compTime", c.getString(1));
			map.put("contentName", c.getString(2));
			data.add(map);
		}
		c.close();
	}

	// Back from the edit or settings screen, the list is read again.
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Both lists are emptied before reloading, so rows are not appended twice.
		datalistKey.clear();
		data.clear();
		loadDataList();
		adapter.notifyDataSetChanged();
	}

	@Override protected void onDestroy() {
		dbAdapter.close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_data_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		boolean ret = true;
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			Intent intent = new Intent(this, PreferenceScreen.class);
			// The request code only routes the result back to onActivityResult, which reloads
			// whatever code or result arrives.
			startActivityForResult(intent, getResources().getInteger(R.integer.requestcode_preference));
		} else {
			ret =  super.onOptionsItemSelected(item);
		}


		return ret;
	}

	protected void findViews() {
		ls = (ListView)findViewById(R.id.lstData);
		main = (Button)findViewById(R.id.btnToMain);
		datalist = (Button)findViewById(R.id.btnToDatalist);
		deletealldata = (Button)findViewById(R.id.btnDelAll);
	}

	protected void setListeners() {
		main.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Closes the connection left open by loadDataList before leaving the
						// screen.
						dbAdapter.close();
						finish();
					}
				});
		datalist.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// This screen's own navigation button is disabled in onCreate and does
						// nothing.
						return;
					}
				});
		// A tap on a record opens the edit screen for that record's _id.
		ls.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(DataListActivity.this, EditActivity.class);
						// The _id travels under the column name as the extra key, and EditActivity
						// reads it back with the same key.
						intent.putExtra(DataBaseAdapter.COL_ID, datalistKey.get(position).first);
						startActivityForResult(intent, getResources().getInteger(R.integer.requestcode_edit));
					}
				});
		deletealldata.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(DataListActivity.this);
						alertDialog.setTitle("Delete All Data");
						alertDialog.setMessage("すべてのデータを削除します。よろしいですか？");

						alertDialog.setIcon(R.drawable.icon);

						Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
						// A 50 ms buzz as the confirmation dialog appears.
						vib.vibrate(50);
						alertDialog.setNegativeButton("NG",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
						alertDialog.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Deletes every row in T01_Light; the shown list is then
										// emptied without a reload.
										dbAdapter.open();
										dbAdapter.deleteAllData();
										dbAdapter.close();
										data.clear();
										adapter.notifyDataSetChanged();
									}
								});
						alertDialog.create();
						alertDialog.show();

					}
				});
	}

	//リストを長押しした時に呼び出される
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		menu.add(0, DELETE_CODE, 0, "Delete");
		menu.add(0, CANCEL_CODE, 0, "Cancel");
	}

	//コンテキストメニューが選択された時に呼び出される
	public boolean onContextItemSelected(MenuItem item) {

		boolean ret = false;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

		switch(item.getItemId()) {
			case DELETE_CODE:
				// info.position is the long-pressed row, used first to find its _id and then to
				// drop that row from both lists.
				String id = datalistKey.get(info.position).first;
				dbAdapter.deleteLightData(id);
				data.remove(info.position);
				datalistKey.remove(info.position);
				adapter.notifyDataSetChanged();
				ret = true;
				break;
			case CANCEL_CODE:
				break;
			default:
				// Any other item shows a toast and defers to the base handler.
				Toast.makeText(this, "default", Toast.LENGTH_SHORT).show();
				ret = super.onContextItemSelected(item);
				break;
		}
		return ret;
	}
}
