package co.belmerel.belmerel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import co.belmerel.belmerel.activities.OnboardingActivity;
import co.belmerel.belmerel.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Launches the app as its host would, with the stub server running: starts the launcher activity,
 * and starts each activity the app asks for, until the main screen shows. A person's taps are the
 * app's own (onboarding's Done, the splash's Sign in). Prints the screen's visible texts and writes a screenshot under
 * target/. Run: mvn -B test -Dtest=Launcher
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends ServerTestBase {

	@Test
	public void launch() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		OnboardingActivity onboarding = StartTest.next(splash, OnboardingActivity.class);
		onboarding.onDone(null);
		Main main = StartTest.tapSignIn(StartTest.next(onboarding, SplashActivity.class));
		waitFor(() -> main.findViewById(R.id.twoWayList).getVisibility() == View.VISIBLE);
		View screen = main.getWindow().getDecorView();
		System.out.println("Screen texts: " + StartTest.shownTexts(screen));
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/main-screen.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
