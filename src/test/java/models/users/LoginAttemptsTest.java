package models.users;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestDb;

public class LoginAttemptsTest {

    @BeforeClass
    public static void setUp() {
        TestDb.start();
    }

    @Test
    public void attemptsAreCountedPerAddressUntilCleared() {
        LoginAttempts.add("127.0.0.77", "login-test");
        LoginAttempts.add("127.0.0.77", "login-test");
        LoginAttempts.add("127.0.0.78", "login-test");

        assertEquals(2, LoginAttempts.LoginRetries("127.0.0.77"));
        LoginAttempts.clearAttempts();
        assertEquals(0, LoginAttempts.LoginRetries("127.0.0.77"));
    }
}
