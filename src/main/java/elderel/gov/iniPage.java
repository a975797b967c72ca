/*
 * Language picker screen. Each of its two button handlers starts main with a language code of EN
 * or SP. main reads that code to choose its start site and its labels.
 */
package elderel.gov;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class iniPage extends Activity {
	private String sLanguage;
	private String bt_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ini_page);
	}
	/**
	 * Set as a button click handler. The view passed in must be a Button, or the cast throws
	 * ClassCastException.
	 */
	public void openKarenEN (View v) {
		bt_text= ((Button) v).getText().toString();
		Intent intentEN = new Intent(iniPage.this, main.class);
		// The key joins into elderel.gov.sLanguage, which main reads back in onCreate and compares
		// exactly against EN and SP.
		intentEN.putExtra("elderel.gov"+".sLanguage", "EN"); 
		startActivity(intentEN);
	}
	public void openKarenSP (View v) {
		bt_text= ((Button) v).getText().toString();
		Intent intentSP = new Intent(iniPage.this, main.class);
		intentSP.putExtra("elderel.gov"+".sLanguage", "SP"); 
		startActivity(intentSP);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_ini_page, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed with no action; any other item falls through to the
		// default handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
