/*
 * Exercises the main screen's translate page: typing or dictating text, pressing translate, and
 * waiting for the answer from the server that the shared helpers start. It also covers swapping
 * the direction, copying, speaking, and the case with no network. openTranslatePage must run first
 * in each test, because it stores the main screen and the page's view in the fields that text and
 * translate read. The last test reads the fragment's private result field to follow an answer that
 * arrives after the screen is destroyed.
 */
package com.pelnevex.dictionary.albanian;

import static com.pelnevex.dictionary.albanian.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.eltefen.codebhak.activities.WordDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import app.ads.IdRes;
import app.favorites.TranslateFragment;
import com.eltefen.codebhak.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class TranslatePageTest {

    private MainActivity main;
    private View page;

    private void openTranslatePage() throws Exception {
        main = startMainScreen();
        ((ViewPager) main.findViewById(IdRes.viewPager)).setCurrentItem(1);
        page = page(main, TranslateFragment.class);
    }

    private TextView text(int id) {
        return page.findViewById(id);
    }

    private void translate(String text, String expected) throws Exception {
        text(IdRes.textToTranslate).setText(text);
        page.findViewById(IdRes.translate).performClick();
        // The answer comes from the server on another thread, so the test waits until the output
        // field holds exactly the expected text.
        idleUntil(() -> expected.equals(text(IdRes.translatedText).getText().toString()));
    }

    @Test
    public void translatesEnglishPhrasesAndBack() throws Exception {
        openTranslatePage();
        translate("thank you", "faleminderit");
        // The latest dialog shown must be closed once the result is in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        translate("Good day, friend!", "i mirë ditë, mik!");

        // Swapping the direction moves the last translation into the input, and the next request
        // goes from Albanian to English.
        page.findViewById(IdRes.changeLayout).performClick();
        assertEquals("i mirë ditë, mik!", text(IdRes.textToTranslate).getText().toString());
        translate("faleminderit, mik", "thank you, friend");
    }

    @Test
    public void copiesAndSpeaksBothSides() throws Exception {
        openTranslatePage();
        page.findViewById(IdRes.copy).performClick();
        // With nothing translated yet, copy only reports notCopied. After a translation, it puts
        // the output text on the clipboard.
        assertEquals(main.getString(app.ads.StringRes.notCopied), ShadowToast.getTextOfLatestToast());

        translate("hello", "përshëndetje");
        page.findViewById(IdRes.copy).performClick();
        assertEquals(main.getString(app.ads.StringRes.copied), ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("përshëndetje", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The last engine created is taken before any tap, and both speak buttons must use that
        // same instance.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        page.findViewById(IdRes.speakText).performClick();
        assertEquals("hello", tts.getLastSpokenText());
        // The input is spoken in the device locale and the translation in Albanian, sq, so the
        // language changes between the two taps.
        assertEquals(Locale.getDefault(), tts.getCurrentLanguage());
        page.findViewById(IdRes.speakTranslatedText).performClick();
        assertEquals("përshëndetje", tts.getLastSpokenText());
        assertEquals(new Locale("sq"), tts.getCurrentLanguage());
    }

    @Test
    public void withoutNetworkOnlyToasts() throws Exception {
        openTranslatePage();
        // With every network removed, translate only shows the no-connection toast and leaves the
        // output empty.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        text(IdRes.textToTranslate).setText("hello");
        page.findViewById(IdRes.translate).performClick();
        assertEquals(main.getString(app.ads.StringRes.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(IdRes.translatedText).getText().toString());
    }

    @Test
    public void sendsOnlyTheFirst450Characters() throws Exception {
        openTranslatePage();
        // 100 copies of a six-character word plus space make 600 characters. Cutting at 450 leaves
        // exactly 75 whole words, so 75 translated words come back.
        String hundredHellos = String.join("", Collections.nCopies(100, "hello "));
        translate(hundredHellos, String.join(" ", Collections.nCopies(75, "përshëndetje")));
    }

    @Test
    public void voiceResultIsTranslatedAtOnce() throws Exception {
        openTranslatePage();
        page.findViewById(IdRes.voiceSearch).performClick();
        Intent voice = shadowOf(main).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        // The result holds two candidates, and only the first becomes the input and is translated.
        shadowOf(main).receiveResult(voice, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("thank you", "thank"))));
        idleUntil(() -> "faleminderit".equals(text(IdRes.translatedText).getText().toString()));
        assertEquals("thank you", text(IdRes.textToTranslate).getText().toString());
    }

    @Test
    public void detailsTranslateActionHandsTheWordToThePage() throws Exception {
        openTranslatePage();
        ((ViewPager) main.findViewById(IdRes.viewPager)).setCurrentItem(0);
        WordDetailsActivity details = openDetails(main);
        details.findViewById(IdRes.translate).performClick();
        // Handing back the details result switches the pager to page 1 and translates the word
        // there.
        returnResult(main, details);

        assertEquals(1, ((ViewPager) main.findViewById(IdRes.viewPager)).getCurrentItem());
        idleUntil(() -> "përshëndetje".equals(text(IdRes.translatedText).getText().toString()));
        assertEquals("hello", text(IdRes.textToTranslate).getText().toString());
    }

    @Test
    public void translationArrivingAfterTheScreenIsGoneIsDropped() throws Exception {
        // The controller is kept so that the screen can be driven through pause, stop and destroy
        // by hand.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, mainScreenIntent(startSplash())).setup();
        main = screen.get();
        ((ViewPager) main.findViewById(IdRes.viewPager)).setCurrentItem(1);
        page = page(main, TranslateFragment.class);
        TranslateFragment translate = (TranslateFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(TranslateFragment.class::isInstance).findFirst().get();
        // translatedResult is private, so reflection reads it to see when the answer has reached
        // the fragment.
        Field result = TranslateFragment.class.getDeclaredField("translatedResult");
        result.setAccessible(true);
        text(IdRes.textToTranslate).setText("hello");
        page.findViewById(IdRes.translate).performClick();
        // The main looper is not idled while waiting, so anything posted back to the main thread
        // stays queued until after the destroy.
        for (int i = 0; i < 1500 && result.get(translate) == null; i++) Thread.sleep(10);
        // The result is on its way to the screen, which is destroyed first (as on rotation).
        screen.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Idling after the destroy runs the queued work without failing, and the answer remains
        // only in the field.
        assertEquals("përshëndetje", result.get(translate));
    }
}
