/*
 * Hosts every screen of the app as fragments and receives all of their button events through
 * OnSelectedButtonListener. Full screens (start, mode selection, game) swap in R.id.layout, and
 * the hint and rating dialogs are overlaid in R.id.dialogLayout. Alongside navigation it runs a
 * banner, an interstitial, an AppAche dialog ad and a Unity Ads rewarded ad that unlocks modes 3
 * and 4. It also owns the camera permission check and a SoundPool for click sounds. The unlock
 * flags and the rating-prompt counter persist in the "mysettings" SharedPreferences, and the
 * countADS and ads counters pace how often interstitials appear.
 */
package com.velbelix.realcatlaserjoke;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.appache.appacheads.AdsDialog;
import com.appache.appacheads.AppAcheAdsListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements OnSelectedButtonListener {

    /**
     * Manager used for the screen transactions; some handlers below fetch it again into a local
     * variable of the same name.
     */
    FragmentManager fragmentManager = getSupportFragmentManager();
    private SharedPreferences mSettings;

    private int mMode;
    /**
     * One flag per game mode, indexed by mode number; true means locked. Modes 0 to 2 are always
     * open, and 3 and 4 start locked. The same array object is handed to SelectedFragment, so
     * unlocking here is seen there.
     */
    private boolean[] mLock = {false, false, false, true, true};
    /**
     * Last screen name reported through onAnalytics, sent with the exit_app event in onStop.
     */
    private String page;
    /**
     * Set to true only once the camera permission is granted; the Start button is blocked while it
     * is false.
     */
    boolean isPermission = false;
    final int MY_PERMISSIONS_REQUEST_CAMERA = 10;
    /**
     * Parity picks the network in showADS: odd uses the AppAche dialog, even uses the Google
     * interstitial. Starting at 1 makes the first one AppAche.
     */
    int ads = 1;
    /**
     * Pacing counter: an ad may show only when it is above 1. After an ad it drops to 0 and is
     * immediately incremented to 1, so at least one more increment is needed before the next ad.
     */
    int countADS = 1;

    public static final String APP_PREFERENCES = "mysettings";
    /**
     * Number of game starts, used to prompt for a rating on every fifth one; -1 means the user has
     * answered the prompt and it is never shown again.
     */
    private int mCountShowRaiting;

    private InterstitialAd mInterstitialAd;
    AdsDialog appacheADS;
    private FirebaseAnalytics mFirebaseAnalytics;

    /** Костанты для поддержки Soundpool. */
    public static final int HIT_SOUND_ID = 1;
    public static final int HIT_SOUND_ID2 = 2;

    /** Обеспечивает игровые эффекты. */
    public SoundPool soundPool;

    /** ID каждого из звукового эвента, ключ - ID звука, значение - ID в sound pool. */
    public Map<Integer, Integer> soundMap;

    /** Текущий уровень громкости. */
    public int volume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the layout
        // inflates with AppTheme.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // No listener is passed, so readiness is polled later with UnityAds.isReady in
        // onDialogSelected.
        UnityAds.initialize(this, getString(R.string.Unity_ID), null);

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        mCountShowRaiting = mSettings.getInt("mCountShowRaiting", 0);

        // Only modes 3 and 4 are stored; the default of true keeps them locked on first launch.
        for(int i = 3 ; i < 5 ; i++){
            mLock[i] = mSettings.getBoolean("mLock"+i, true);
        }

        // Инициализация Google Adds
        MobileAds.initialize(getApplicationContext(), getString(R.string.AdMob_banner_bottom));
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(getString(R.string.ID_DEVICE))
                .build();
        mAdView.loadAd(adRequest);

        // Инициализация рекламы Goggle
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getString(R.string.AdMob_banner_full));

        // Loads a fresh interstitial as soon as one is closed, so the next showADS or
        // showGoogleADS call can find a loaded ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


        // Инициализация рекламы AppAche
        appacheADS = new AdsDialog();
        // Only the close event matters here: it triggers the next load, like the interstitial
        // listener above.
        appacheADS.setListener(new AppAcheAdsListener(){
            @Override
            public void onAdLoaded() {// This call back interface to listen Ad loading complete
            }
            @Override
            public void onFailed() {// This call back interface to listen AdField loading failure
            }
            @Override
            public void onAdClosed() {// This call back interface to listen Ad Field close
                requestNewAppacheADS();
            }
        });
        requestNewAppacheADS();




        // Sounds are loaded before any fragment can call back into playSound; the pool is released
        // in onDestroy.
        initializeSoundEffects(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

        // The start screen is not put on the back stack, so Back on it leaves the activity. A
        // recreated activity gets its fragments back from savedInstanceState.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            StartFragment startFragment = new StartFragment();
            fragmentTransaction.add(R.id.layout, startFragment, "start_fragment");
            fragmentTransaction.commit();
        }

        // If the permission is missing, this only starts the request; the answer arrives in
        // onRequestPermissionsResult.
        CheckPermissionsAndStart();
    }

    private void requestNewAppacheADS() {
        appacheADS.LoadAd("YOUR_APPACHE_AD_ID", getApplicationContext());
    }

    /**
     * Called on Back from a stacked screen. Trace: with countADS 2 and ads 1, the AppAche dialog
     * shows if it is loaded, countADS ends at 1 and ads at 2. The counters advance even when no ad
     * was loaded.
     */
    public void showADS(){
        if(countADS > 1){
            if(ads % 2 == 0){
                if(mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }
            }else {
                if(appacheADS.isLoaded()){
                    appacheADS.show(getSupportFragmentManager(),"tag");
                }
            }
            countADS = 0;
            ads++;
        }
        countADS++;
    }

    /**
     * Interstitial-only variant. Unlike showADS, it resets countADS only when an ad is actually
     * shown.
     */
    public void showGoogleADS(){
        if(mInterstitialAd.isLoaded() && countADS > 1){
            mInterstitialAd.show();
            countADS = 0;
        }
        countADS++;
    }

    public void CheckPermissionsAndStart(){
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);
        }else {
            isPermission = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request code is handled. A denial leaves isPermission false, so the next
        // Start press asks again.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isPermission = true;
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // onStop also runs when another activity covers this one, for example the browser opened
        // from More Games, so exit_app is logged then too.
        super.onStop();
        Bundle params = new Bundle();
        params.putString("screen_name", page);
        mFirebaseAnalytics.logEvent("exit_app", params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPool.release();
    }

    /**
     * Запрос объявления.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestI = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(getString(R.string.ID_DEVICE))
                .build();

        mInterstitialAd.loadAd(adRequestI);
    }

    /**
     * Инициализация эффектов. Загрузка эвентов в Sound Pool.
     *
     * @param context - текущий контекст.
     */
    private void initializeSoundEffects(Context context) {
        // A pool limited to one stream, so only one effect plays at a time.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // The music-stream volume is read once here and passed as both channel volumes on every
        // play call.
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        soundMap = new HashMap<Integer, Integer>();
        // Maps each sound constant to the id that SoundPool.load returns; loading is asynchronous.
        soundMap.put(HIT_SOUND_ID, soundPool.load(context, R.raw.hit, 1));
        soundMap.put(HIT_SOUND_ID2, soundPool.load(context, R.raw.holo, 1));
    }

    /**
     * Играет звук.
     */
    private void playSound() {
        if (soundPool != null) {
            soundPool.play(HIT_SOUND_ID, volume, volume, 1, 0, 1f);
        }
    }

    @Override
    public void onStartFragmentSelected(int buttonIndex){
        playSound();
        switch(buttonIndex){
            // With the permission granted, Start may show an interstitial and then pushes the
            // mode-selection screen onto the back stack, handing it the shared lock array. Without
            // the permission it only asks again, and the user has to press Start once more.
            case 1: if (isPermission) {
                showGoogleADS();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                SelectedFragment selectedFragment = new SelectedFragment();
                selectedFragment.setLock(mLock);
                fragmentTransaction.replace(R.id.layout, selectedFragment, "selected_fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } else {
                CheckPermissionsAndStart();
            }
                break;
            // Counts this click toward countADS so that an ad is more likely on the next
            // opportunity.
            case 2: countADS++;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.appelsin)));
                startActivity(intent);
                break;
        }
    }

    /**
     * Управление выбором фрагмента.
     * @param buttonIndex - Принимает индекс нажатой кнопки.
     */
    @Override
    public void onSelectedFragment(int buttonIndex, int mode) {
        // Button 0 is Back, 1 is a tap on a locked mode tile (opens the unlock hint), and 2 is Ok
        // (starts the game in the given mode).
        playSound();
        // Stored so that onDialogSelected knows which mode to unlock after the rewarded ad.
        mMode = mode;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        DialogFragment dialogFragment = new DialogFragment();

        switch (buttonIndex){
            case 0:
                onBackPressed();
                break;
            case 1:
                countADS++;
                // The hint dialog is added without a back stack entry; onBackPressed removes it by
                // its tag.
                fragmentTransaction.add(R.id.dialogLayout, dialogFragment, "dialog_fragment");
                fragmentTransaction.commit();
                break;
            case 2:
                // The count is persisted on every game start. At 5, 10, 15 and so on, the rating
                // dialog is added in the same transaction that replaces the screen with the game.
                if(mCountShowRaiting >= 0){
                    mCountShowRaiting++;
                    SharedPreferences.Editor e = mSettings.edit();
                    e.putInt("mCountShowRaiting", mCountShowRaiting);
                    e.apply();
                    if((mCountShowRaiting % 5) == 0){
                        DialogRaitingFragment dialogRaitingFragment = new DialogRaitingFragment();
                        fragmentTransaction.add(R.id.dialogLayout, dialogRaitingFragment, "dialog_RaitingFragment");
                    }
                }
                // Trace: after an ad countADS is 1, and this increment makes it 2, so
                // showGoogleADS shows an interstitial on this game start if one is loaded.
                countADS++;
                showGoogleADS();

                GameFragment gameFragment = new GameFragment();
                gameFragment.setMode(mMode);
                fragmentTransaction.replace(R.id.layout, gameFragment, "game_Fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            default:
                break;
        }
    }

    /** Управление игровым фрагментом. */
    @Override
    public void onGameFragment(int buttonIndex) {
        // 0 is Back, 1 plays the second loaded effect, and any other index plays the default
        // click.
        switch (buttonIndex){
            case 0:
                playSound();
                onBackPressed();
                break;
            case 1:
                if (soundPool != null) {
                    soundPool.play(HIT_SOUND_ID2, volume, volume, 1, 0, 1f);
                }
                break;
            default:
                playSound();
                break;
        }
    }

    /** Выбор из диалогового окна подсказки. */
    @Override
    public void onDialogSelected(int buttonIndex){
        // 1 closes the hint dialog; 2 shows the Unity rewarded ad and unlocks mMode.
        playSound();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        switch (buttonIndex){
            case 1:
                fragmentTransaction.remove(fragmentManager.findFragmentByTag("dialog_fragment"));
                fragmentTransaction.commit();
                break;
            case 2:
                // The mode is unlocked as soon as the ad is shown; no completion callback from the
                // ad is involved. When the ad is not ready, a toast asks the user to wait and the
                // dialog stays open.
                if(UnityAds.isInitialized() & UnityAds.isReady()){
                    UnityAds.show(this);
                    Log.i("3201",""+mMode);
                    // The array is the one SelectedFragment also holds. The key "mLock"+mode
                    // matches the load loop in onCreate, so only modes 3 and 4 are read back on
                    // the next launch.
                    mLock[mMode] = false;
                    SharedPreferences.Editor e = mSettings.edit();
                    e.putBoolean("mLock"+mMode, false);
                    e.apply();
                    SelectedFragment selectedFragment = (SelectedFragment)fragmentManager.findFragmentByTag("selected_fragment");
                    selectedFragment.setLock(mLock);
                    fragmentTransaction.remove(fragmentManager.findFragmentByTag("dialog_fragment"));
                    fragmentTransaction.commit();
                }else {
                    Toast.makeText(this, getString(R.string.wait), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /** Окно рейтинга. */
    @Override
    public void onDialogRatingSelected(int buttonIndex) {
        playSound();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Both answers set the counter to -1 and persist it, which stops onSelectedFragment from
        // prompting again. Any other index only closes the dialog.
        switch (buttonIndex){
            case 1:
                mCountShowRaiting = -1;
                SharedPreferences.Editor e = mSettings.edit();
                e.putInt("mCountShowRaiting", mCountShowRaiting);
                e.apply();
                break;
            case 2:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()));
                startActivity(intent);
                mCountShowRaiting = -1;
                SharedPreferences.Editor e2 = mSettings.edit();
                e2.putInt("mCountShowRaiting", mCountShowRaiting);
                e2.apply();
                break;
        }
        // The rating dialog is removed whichever button was pressed.
        fragmentTransaction.remove(fragmentManager.findFragmentByTag("dialog_RaitingFragment"));
        fragmentTransaction.commit();
    }

    /** Передаёт имя текущего фрагмента. */
    @Override
    public void onAnalytics(String page) {
        this.page = page;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        DialogFragment dialogFragment = (DialogFragment)fragmentManager.findFragmentByTag("dialog_fragment");

        if (dialogFragment != null){
            if (dialogFragment.isVisible()){
                fragmentTransaction.remove(dialogFragment);
                fragmentTransaction.commit();
            }
        }else{
            if(fragmentManager.getBackStackEntryCount() != 0){
                showADS();
            }
            super.onBackPressed();
        }
    }
}
