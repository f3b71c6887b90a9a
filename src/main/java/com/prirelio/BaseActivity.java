package com.prirelio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

public class BaseActivity extends Activity {
	private Tracker mGaTracker;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        // Set here too, so that events sent while a screen is created (a game that starts with its
        // words ended) reach the tracker.
        mGaTracker = EasyTracker.getTracker();

    }
	
	//аналитика - запуск. НЕ ТРОГАЕМ
    @Override
    public void onStart() {
        super.onStart();
        // activityStart here is paired with activityStop in onStop.
        EasyTracker.getInstance().activityStart(this);

        //работа с гуглом. вот это НЕ ТРОГАЕМ ))))
        mGaTracker = EasyTracker.getTracker();

    }
    
    //работа с гуглом. НЕ ТРОГАЕМ
    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
	
	//работа с гуглом. НЕ ТРОГАЕМ
    public void trackEvent(String event, String elem, String name, Long opt_value){

	mGaTracker.sendEvent(event, elem, name, opt_value);

    }

    public void setCustomVar(Integer index, String value){

        mGaTracker.setCustomDimension(index,value);
	// The dimension is set first so it goes out with this view hit.
	mGaTracker.sendView();

    }

	//создание меню. НЕ ТРОГАЕМ
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.navigation_menu, menu);//главное меню
        // Returning true makes the menu show.
        return true;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
            boolean handled = true;
            Intent inte;
            switch (item.getItemId()) {

	    //добавить свое слово
    	case R.id.add_word:
        	this.trackEvent("Clicks", "Button", "selectMenu add_word", 0L);
        	inte = new Intent(this, AddWordActivity.class);
        	// Every screen is opened with request code 0.
        	startActivityForResult(inte, 0);
		break;		
		
		//настройки
    	case R.id.settings:
        	this.trackEvent("Clicks", "Button", "selectMenu settings", 0L);
        	inte = new Intent(this, Settings.class);
        	startActivityForResult(inte, 0);
		break;	
	
		//правила игры
    	case R.id.rules:
        	this.trackEvent("Clicks", "Button", "selectMenu rules", 0L);
        	inte = new Intent(this, RulesGameActivity.class);
        	startActivityForResult(inte, 0);
	break;
	
	//о программе
    	case R.id.about:
        	this.trackEvent("Clicks", "Button", "selectMenu about", 0L);
        	inte = new Intent(this, AboutActivity.class);
        	startActivityForResult(inte, 0);
		break;
    	default:

            // Items not listed here go to the framework's handling.
            handled = super.onOptionsItemSelected(item);
		break;
	}
	return handled;
	
    }
    
}
