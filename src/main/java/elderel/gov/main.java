/*
 * Shows a help site in a WebView, picking the site from the language code that the picker screen
 * sends. onCreate sets curUrl from that language, configures the WebView and loads curUrl. The
 * WebViewClient records each clicked link in curUrl and keeps only hosts that contain keyPhrase
 * inside the view. The copy, share and exit actions then read curUrl. The Back key and horizontal
 * flings walk the WebView history, and an options menu with fixed ids dispatches to the actions.
 */
package elderel.gov;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class main extends Activity {
	View.OnTouchListener gestureListener;
	private WebView myWebView;
	/**
	 * Fling thresholds used in onFling: at least 120 px of horizontal travel, at most 250 px of
	 * vertical drift, and more than 200 px/s of horizontal speed.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Gets every touch from dispatchTouchEvent and reports flings to CustomGestureListener.
	 */
	private final GestureDetector mGestureDetector = new GestureDetector(new CustomGestureListener());
	/**
	 * Last URL asked for through the WebView. It starts as MainUrl and is read by the first load,
	 * by copy and by share.
	 */
	private String curUrl;
	/**
	 * A link's host must contain this substring to stay inside the WebView.
	 */
	private String keyPhrase = "elderel";
	private String MainUrl;
	private String exitMessage;
	private String exitYes;
	private String exitNo;
	private String exitNote;
	/**
	 * Dialog title. callExit or showAbout replace it with a Spanish name when sLang is SP, and
	 * nothing sets it back.
	 */
	private String sTitle;
	private String sShare;
	private String sCopy;
	private String sAbout;
	private String sExit;
	private String sLang;
	/**
	 * Lets the anonymous WebChromeClient reach the activity, where this would mean the client.
	 */
	final Activity activity = this;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		sTitle ="ELDEREL.GOV";
		super.onCreate(savedInstanceState);
		// requestFeature must run before any content is set. It enables the progress bar that
		// setProgress drives below.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		// Expected to be EN or SP, as sent by iniPage; any other value leaves MainUrl null.
		sLang=getIntent().getStringExtra("elderel.gov"+".sLanguage");	
		try{
			if(sLang.equals("EN")){
				MainUrl = "https://elderel.custhelp.com/";
			}else if(sLang.equals("SP")){	
				MainUrl = "https://preguntaleakaren.custhelp.com";	
			}	
			// The layout must be set before findViewById below. setCurUrl seeds curUrl, which is
			// loaded at the end of onCreate.
			setContentView(R.layout.main);
			setCurUrl(MainUrl);
			setKeyPhrase(keyPhrase);
		}catch(Exception e){
		}
		// Puts an empty string on the clipboard at startup. selectAndCopyText and shareThis read
		// the clipboard later.
		ClipboardManager clipBoard  = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipBoard.setText("");
		myWebView = findViewById(R.id.webview);
		myWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				activity.setTitle("Loading...");
				// progress runs from 0 to 100, while Window.setProgress takes 0 to 10000, so 45
				// becomes 4500.
				activity.setProgress(progress * 100);
				// The title reads Loading... on every update and goes back to the app name only at
				// 100.
				if(progress == 100) {
					activity.setTitle(R.string.app_name);
				}
			}
		});
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setLoadsImagesAutomatically (true);		
		myWebView.getSettings().setDefaultTextEncodingName("utf-8");
		myWebView.setVerticalScrollBarEnabled(true);
		myWebView.setHorizontalScrollBarEnabled(false);
		myWebView.setInitialScale(100);
		myWebView.setSaveEnabled(true);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String 
					description, String failingUrl) {
				// On a load error the view shows err2 as HTML, and a dialog repeats the same text
				// with one button that only dismisses it.
				AlertDialog alertDialog = new AlertDialog.Builder(view.getContext()).create();
				alertDialog.setTitle(getString(R.string.err1));
				myWebView.loadData(getString(R.string.err2), 
						"text/html; charset=UTF-8", null);
				alertDialog.setMessage(getString(R.string.err2));
				alertDialog.setButton(getString(R.string.msg1), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});	alertDialog.show();}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String 
					url) {
				// curUrl records every clicked link, including external ones handed to another
				// app.
				setCurUrl(url);
				// Links on the help site stay in the WebView, everything else opens externally
				String host = Uri.parse(url).getHost();
				if (host != null && host.contains(getKeyPhrase())) {	
					// Loads the URL here and returns false, which also lets the WebView go on with
					// the same navigation.
					myWebView.loadUrl(url);
					return false;}
				else{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					// True stops the WebView from loading the URL, since the external app handles
					// it.
					return true;
				}
			}                 
		});
		// Only setCurUrl(MainUrl) has run so far, so this loads the start site.
		myWebView.loadUrl(getCurUrl());
	}


	/**
	 * Clears the clipboard, sends a left-Shift key-down with zero times to the WebView, then puts
	 * the current URL in front of whatever the clipboard holds. Any exception, such as null
	 * clipboard text, is rethrown as AssertionError.
	 */
	private void selectAndCopyText() {
		try {
			ClipboardManager clipBoard  = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipBoard.setText("");
			KeyEvent shiftPressEvent = new KeyEvent(0,0,
					KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_SHIFT_LEFT,0,0);
			shiftPressEvent.dispatch(this.myWebView);
			String s = clipBoard.getText().toString();
			clipBoard.setText("ORIGINAL URL: "+getCurUrl()+"\n\n"+s);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Sends a plain-text ACTION_SEND with the subject Ask Karen through a chooser titled Share.
	 * The body wraps the clipboard text if there is any, otherwise the current URL, between fixed
	 * opening and closing lines.
	 */
	private void shareThis(){
		ClipboardManager clipBoard  = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent .setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Ask Karen");
		if (clipBoard.hasText()) {		    
			emailIntent.putExtra(Intent.EXTRA_TEXT, 
					"I want to share with you :\n\n"+
							clipBoard.getText().toString()+
					"\n\nDelivered by Droid ELDEREL.GOV");

		} else{
			emailIntent.putExtra(Intent.EXTRA_TEXT, 
					"I want to share with you this URL: \n"+getCurUrl()+
					"\n\nDelivered by Droid ELDEREL.GOV");
		}
		startActivity(Intent.createChooser(emailIntent, "Share"));
	}


	/**
	 * Normal dispatch runs first so the WebView still scrolls and takes clicks. The method then
	 * returns the detector's result in place of the normal dispatch result.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent e){
		super.dispatchTouchEvent(e);
		return this.mGestureDetector.onTouchEvent(e);
	}
	/**
	 * Back walks the WebView history and asks to exit only when there is no earlier page. Every
	 * key, Back included, returns false, so the event is not marked as consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){      
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (myWebView.canGoBack()) {
				myWebView.goBack();
			}else{
				callExit();
			}	
		}       
		return false;
	}
	/**
	 * Builds the exit confirmation in English and overwrites the texts with Spanish when sLang is
	 * SP. The dialog cannot be cancelled, so a button must be pressed. Yes shows a toast, resets
	 * curUrl to MainUrl and finishes; No only closes the dialog.
	 */
	public void callExit(){
		exitMessage="Are you sure you want to exit ELDEREL.GOV?";
		exitYes = "YES";
		exitNo = "NO";	
		exitNote = "Exiting ELDEREL.GOV";
		if(sLang.equals("SP")){
			exitMessage="Esta seguro(a) de que desea abandonar a Pregunteleakaren.gov?";
			exitYes="SI";
			exitNo="NO";	
			exitNote="Al salir Pregunteleakaren.gov";
			sTitle="Pregunteleakaren.gov";
		}		
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(exitMessage).setCancelable(false)
		.setPositiveButton(exitYes,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Toast.makeText(getApplicationContext(), exitNote, Toast.LENGTH_SHORT).show();
				setCurUrl(MainUrl);
				finish();
			}
		}).setNegativeButton(exitNo,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog alert = alt_bld.create();
		// sTitle stays ELDEREL.GOV unless the SP branch here or in showAbout replaced it.
		alert.setTitle(sTitle);
		alert.show();
	}

	/**
	 * Plain accessors. curUrl is also written by the WebViewClient and the exit dialog.
	 */
	public void setCurUrl(String curUrl) {
		this.curUrl = curUrl;
	}
	public String getCurUrl(){
		return this.curUrl;
	}
	public String getKeyPhrase() {
		return keyPhrase;
	}
	public void setKeyPhrase(String keyPhrase) {
		this.keyPhrase = keyPhrase;
	}

	/**
	 * Turns horizontal flings into WebView history moves.
	 */
	private class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// For example, a right-to-left swipe from x 400 to x 200 travels 200, which is
				// more than 120. At a velocity of -800 (abs 800 > 200) it goes forward. A
				// left-to-right swipe goes back instead.
				if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (myWebView.canGoForward()) {
						myWebView.goForward();
					}
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE 
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (myWebView.canGoBack()) {
						myWebView.goBack();
					}  
				}
			} catch (Exception e) {
			}
			// Every path ends here with false, and any exception above is swallowed.
			return false;
		}
	}
	//********about comment and share
	public void showAbout(){
		String aboutMessage = "Ask Karen provides 24/7 virtual assistance and" +
				"tips on preventing foodborne illness, safe food handling and storage, " +
				"and safe preparation of meat, poultry, and egg products. "+
				"Mobile Ask Karen has all the same features as Ask Karen from your desktop or laptop. " +
				"You can get answers to your food safety questions while at the grocery store, farmers market, " +
				"in your kitchen, or while at your barbecue grill.";	
		String sComment="COMMENT";
		String sOK = "OK";
		if(sLang.equals("SP")){
			aboutMessage="Pregúntele a Karen provee asistencia y consejos " +
					"las 24 horas del día, los 7 dias de la semana sobre la " +	"prevención de enfermedades " +
					"transmitidas por los alimentos y el manejo, " +
					"almacenamiento y preparación adecuada de carnes, " +
					"aves y productos de huevo. " +
					"Usted puede encontrar respuesta a sus preguntas " +
					"sobre la inocuidad de los alimentos cuando se " +
					"encuentre en el supermercado," +
					"en el mercado de productos agrícolas, " +
					"en su cocina, o frente a su asador de carnes.";
			sComment="COMMENTARIO";
			sTitle="PregunteleaKaren.gov";
			sOK ="OK";	
		}	
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(aboutMessage).setCancelable(false)
		.setPositiveButton(sComment,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Toast.makeText(getApplicationContext(), sTitle, Toast.LENGTH_SHORT).show();
				Intent goToMarket = new Intent(Intent.ACTION_VIEW)
				.setData(Uri.parse("market://details?id=elderel.gov"));
				startActivity(goToMarket);
			}
		}).setNegativeButton(sOK,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog alert = alt_bld.create();
		alert.setTitle(sTitle);
		alert.show();
	}
	/**
	 * The labels are localized on each call. The ids 444, 333, 222 and 111 added here are what
	 * onOptionsItemSelected switches on.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		sShare = "Share";
		sCopy = "Copy";
		sAbout ="About";
		sExit ="Exit";
		if(sLang.equals("SP")){
			sShare = "Compartir";
			sCopy = "Copiar";
			sAbout ="Acerca de";
			sExit ="Salida";
		}
		menu.add(0, 444, 0, sShare);
		menu.add(0, 333, 0, sCopy);
		menu.add(0, 222, 0, sAbout);
		menu.add(0, 111, 0, sExit);
		return true;
	}

	/**
	 * Exit from the menu finishes at once, without the confirmation that Back uses. Every item
	 * returns true, unknown ids included.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case 111:
			finish();
			break;
		case 222:
			showAbout();
			break;
		case 333:
			selectAndCopyText();
			break;
		case 444:
			shareThis();
			break;
		}
		return true;
	}
}
