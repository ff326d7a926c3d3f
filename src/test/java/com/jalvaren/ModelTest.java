package com.jalvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvaren.model.AuthResponse;

import java.util.Arrays;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

/** The rules of the model classes that the jobs rest on. */
public class ModelTest {

    private static <T> T read(Class<T> type, String xml) throws Exception {
        return new Persister().read(type, xml);
    }

    @Test
    public void authResponseListsFormErrorsConfirmUsernameEmailPasswordOneForEachFlag() throws Exception {
        AuthResponse refused = read(AuthResponse.class, "<auth><status>0</status><errors>"
                + "<password><isEmpty>x</isEmpty></password><username><recordFound>x</recordFound><isEmpty>x</isEmpty>"
                + "</username><confirm><notSame>x</notSame></confirm></errors></auth>");
        assertFalse(refused.isLoggedIn());
        assertEquals(Arrays.asList("Password does not match.", "An account with this Username already exists.",
                "Username can not be empty.", "Password can not be empty."), refused.getFormErrorMessage());

        AuthResponse loggedIn = read(AuthResponse.class, "<auth><status>1</status><token>t</token></auth>");
        assertTrue(loggedIn.isLoggedIn());
        assertTrue(loggedIn.getFormErrorMessage().isEmpty());
    }
}
