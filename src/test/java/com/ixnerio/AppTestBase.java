package com.ixnerio;

import com.alibaba.fastjson.JSON;
import com.ixnerio.base.BaseSharedPreUtils;
import com.ixnerio.pojo.UserInfo;
import com.ixnerio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Instant;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Runs a test in Robolectric against the stub server, starting with nobody logged in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final StubServer server = StubServer.shared();

	/** The app's preferences outlive the application object, so each test starts them empty. */
	@Before
	public void loggedOut() {
		BaseSharedPreUtils.init(MyApplication.getInstance_2()).edit().clear().commit();
	}

	/** Runs what the screens left queued while this test's application still stands. */
	@After
	public void settleQueuedWork() {
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
	}

	/** Registers a user on the server and stores it in the app as the logged-in user. */
	protected static StubServer.User loginAs(String phone) {
		StubServer.User user = server.addUser(phone, "password1");
		MyApplication.getInstance_2().saveUserInfo(JSON.parseObject(user.toJson().toJSONString(), UserInfo.class));
		return user;
	}

	/** Idles the main looper, where loopj delivers the server's answers, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		// Real time: Robolectric's clock stands still while the server answers.
		Instant end = Instant.now().plusSeconds(10);
		while (!condition.getAsBoolean() && Instant.now().isBefore(end)) {
			ShadowLooper.idleMainLooper();
			LockSupport.parkNanos(10000000);
		}
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", condition.getAsBoolean());
	}
}
