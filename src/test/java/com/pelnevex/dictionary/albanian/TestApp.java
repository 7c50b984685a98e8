/*
 * Helpers shared by the screen tests. They bring the app up through its launcher activity, then
 * move between screens as Android would: they take the intent an activity last started, build that
 * activity from it, and hand a finished screen's result back to its caller. Background threads run
 * for real, but the main looper runs only when told. So idleUntil and playUntil idle or advance
 * the looper and poll a condition, failing the test after a bounded wait. Views are found by the
 * exact text they show, searched through the visible view tree.
 */
package com.pelnevex.dictionary.albanian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.codebhak.activities.SettingsActivity;
import com.eltefen.codebhak.billing.BillingClientLifecycle;
import com.eltefen.codebhak.data.state.SearchMode;
import com.eltefen.codebhak.init.DatabaseLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ads.IdRes;
import app.ads.config.RequestCodes;
import app.ads.manager.AppSettings;
import app.favorites.HomeFragment;
import stubs.server.DictionaryServer;

/** Starts the app as Android does and waits on its screens; shared by the tests. */
final class TestApp {

    /**
     * Started on first use and kept for the whole test JVM, so later tests reuse the same server.
     */
    private static DictionaryServer server;

    /**
     * Starts the launcher activity as in a new process: the app's static state as at a first
     * start, and the app's server setting pointed at the stand-in server on this machine.
     */
    static MainActivity startSplash() throws Exception {
        // Static fields outlive a test. Resetting them keeps one test's purchase flags, search
        // mode, open database or billing client from leaking into the next.
        RequestCodes.isPurchased = false;
        RequestCodes.removeAdsRequested = false;
        AppSettings.sharedInstance().searchMode = SearchMode.MODE_MAIN_TO_ANOTHER;
        DatabaseLoader.close();
        // The billing singleton is cleared through its private field, so this run builds a new
        // one.
        Field billing = BillingClientLifecycle.class.getDeclaredField("instance");
        billing.setAccessible(true);
        billing.set(null, null);
        // Port 0 lets the system choose a free port, and the server's url is read back from it.
        if (server == null) server = DictionaryServer.start(0, Paths.get("src/main/assets/en-sq.sql"));
        AppSettings.sharedInstance().serverUrl = server.url();
        // No Google Play services here: the Facebook SDK's advertising-id lookup at start is refused
        // at once, instead of holding a pool thread forever and, test after test, starving AsyncTask.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The explicit class name and the launcher category make the intent look like one sent
        // from the home screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.pelnevex.dictionary.albanian", MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** The main screen that the splash opens, once its Home list is shown. */
    static com.eltefen.codebhak.activities.MainActivity startMainScreen() throws Exception {
        // The splash is needed only to produce the main screen's intent. The main screen is
        // returned once its list adapter is set, which may be before any rows are shown.
        Activity splash = startSplash();
        com.eltefen.codebhak.activities.MainActivity main = Robolectric.buildActivity(
                com.eltefen.codebhak.activities.MainActivity.class, mainScreenIntent(splash)).setup().get();
        RecyclerView list = main.findViewById(IdRes.recyclerView);
        idleUntil(() -> list.getAdapter() != null);
        return main;
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before the first sleep, so one that already holds costs no
        // wait. The loop allows 1500 rounds of a 10 ms sleep plus an idle, at least 15 seconds,
        // before the assertion fails.
        boolean holds = condition.getAsBoolean();
        for (int i = 0; i < 1500 && !holds; i++) {
            Thread.sleep(10);
            // The idle runs only what the main looper has queued, while the sleep gives worker
            // threads time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            holds = condition.getAsBoolean();
        }
        assertTrue(holds);
    }

    /** The main screen the splash opens once the database is ready. */
    static Intent mainScreenIntent(Activity splash) throws InterruptedException {
        // A one-element array lets the lambda keep the intent it finds. getNextStartedActivity
        // removes the intent it returns, so asking twice would lose it.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the screen that the activity asked for last, as Android would. */
    static <T extends Activity> T startNext(Activity from, Class<T> screen) {
        // The intent is consumed here, so each started screen can be taken only once. The class
        // check fails the test if another screen was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Hands the result of a finished screen back to the one that started it. */
    static void returnResult(Activity caller, Activity finished) {
        // The result is handed over only after the screen has finished, paired with the intent
        // that started it, as Android pairs a result with its request.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** The shown text view below view that holds the text, or null. */
    static TextView shownText(View view, String text) {
        // A match needs the whole text and isShown, which also requires every ancestor to be
        // visible, so hidden copies are skipped. The search is depth first, so the first match in
        // child order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shownText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static boolean shows(View view, String text) {
        return shownText(view, text) != null;
    }

    /** The view of the main screen's page of that type. */
    static View page(FragmentActivity main, Class<? extends Fragment> type) {
        for (Fragment each : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(each)) return each.requireView();
        }
        throw new AssertionError(type);
    }

    /** The list's row that shows the text. */
    static View row(RecyclerView list, String text) {
        // The row is the list's item view that holds the matching text, so a click on it is a
        // click on the whole row.
        return list.findContainingItemView(shownText(list, text));
    }

    /** The texts of the list's rows, each bound as the list binds it; ad and hidden rows left out. */
    @SuppressWarnings("unchecked")
    static List<String> rowTexts(RecyclerView list) {
        // Every position is bound into a new holder, so rows scrolled out of view are read too.
        // The cast lets the generic create and bind calls take a plain holder.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            // Word rows carry nameTextView and index rows indexWord. Rows with neither, or with
            // empty text, are skipped.
            TextView text = row.itemView.findViewById(IdRes.nameTextView);
            if (text == null) text = row.itemView.findViewById(IdRes.indexWord);
            if (text != null && text.length() > 0) texts.add(text.getText().toString());
        }
        return texts;
    }

    /** Back on a screen, through its exit prompt (ads on), and its result handed to the caller. */
    static void leave(Activity screen, Activity caller) {
        // Back opens an exit prompt instead of finishing at once. Dismissing it and idling the
        // looper lets the screen finish before returnResult checks that it has.
        screen.onBackPressed();
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        returnResult(caller, screen);
    }

    /** Opens the settings screen from Home's settings button. */
    static SettingsActivity openSettings(com.eltefen.codebhak.activities.MainActivity main) {
        // The settings button sits in the Home page's view, so that fragment must already be
        // attached.
        page(main, HomeFragment.class).findViewById(IdRes.settings).performClick();
        return startNext(main, SettingsActivity.class);
    }

    /** Taps the first row of the Home list and starts the details screen it asks for. */
    static com.eltefen.codebhak.activities.WordDetailsActivity openDetails(
            com.eltefen.codebhak.activities.MainActivity main) throws InterruptedException {
        RecyclerView list = main.findViewById(IdRes.recyclerView);
        // The first row is awaited because rows are laid out only after the data arrives.
        idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return startNext(main, com.eltefen.codebhak.activities.WordDetailsActivity.class);
    }

    /**
     * Lays out and draws the screen frame by frame as time passes, as a device's display does
     * (Robolectric draws nothing), until the condition holds: drawer and MotionLayout animations.
     */
    static void playUntil(Activity activity, BooleanSupplier condition) throws InterruptedException {
        View screen = activity.getWindow().getDecorView();
        // A 1 by 1 bitmap is enough, because only the draw calls matter for animations that
        // advance while drawn.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        // Up to 500 frames, each 16 ms of looper time plus a 5 ms real sleep, about 8 seconds of
        // screen time. requestLayout forces a new measure and layout every frame.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            screen.requestLayout();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            screen.draw(canvas);
        }
        assertTrue(condition.getAsBoolean());
    }
}
