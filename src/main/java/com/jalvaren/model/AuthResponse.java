/*
 * Maps an "auth" XML reply into a status, message, username, token and an optional block of
 * per-field errors, and ignores any elements it does not declare. isLoggedIn reads only the
 * status. getFormErrorMessage walks the nested Errors and FieldError objects and turns each flag
 * that is set into a sentence a form can show. Every element is optional, so any field may still
 * be null after parsing.
 */
package com.jalvaren.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "auth", strict = false)
public class AuthResponse {
    /**
     * Status value that isLoggedIn treats as success; any other value means not logged in.
     */
    public static final int SUCCESS = 1;
    @Element (name = "status", required = false)
    private Integer status;
    @Element(name = "message", required = false)
    private String message;
    @Element(name = "username", required = false)
    private String username;
    @Element (name = "token", required = false)
    private String token;
    /**
     * Takes its element name "errors" from the field name; when it is absent, getFormErrorMessage
     * returns an empty list.
     */
    @Element(required = false)
    private Errors errors;

    /**
     * Builds a new list on each call, in the fixed order confirm, username, email, password, and
     * labels both confirm and password errors as "Password". Returns an empty list, never null,
     * when there is no errors block or no flag is set.
     */
    public List<String> getFormErrorMessage () {
        List <String> errorStrings = new ArrayList<>();
        if (errors != null) {
            addErrorsForFieldError(errors.confirm, "Password", errorStrings);
            addErrorsForFieldError(errors.userName, "Username", errorStrings);
            addErrorsForFieldError(errors.email, "Email", errorStrings);
            addErrorsForFieldError(errors.password, "Password", errorStrings);
        }
        return errorStrings;
    }

    /**
     * Appends one message for each flag that is set, so a single field can add up to four lines,
     * and a null field adds nothing. For example, an email error whose isEmpty element is
     * non-empty adds "Email can not be empty.".
     */
    private void addErrorsForFieldError(FieldError error, String text, List<String> errors) {
        if (error != null) {
            if (error.isRecordFound()) {
                errors.add("An account with this " + text + " already exists.");
            }
            if (error.isEmpty()) {
                errors.add(text + " can not be empty.");
            }
            if (error.isEmailInvalid()) {
                errors.add(text + " is not a valid.");
            }
            if (error.isNotSame()) {
                errors.add(text + " does not match.");
            }
        }
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * A response with no status element is not logged in.
     */
    public boolean isLoggedIn() {
        // Calling equals on the boxed constant rather than on the status keeps a null status from
        // throwing; a status of 1 gives true and 0 gives false.
        return Integer.valueOf(SUCCESS).equals(getStatus());
    }

    public Errors getErrors() {
        return errors;
    }

    public void setErrors(Errors errors) {
        this.errors = errors;
    }

    /**
     * Holds one optional FieldError per form field; the "username" element maps to userName, and
     * the other fields take their element names from their own field names.
     */
    public static class Errors {
        @Element (name = "username", required = false)
        private FieldError userName;
        @Element (required = false)
        private FieldError password;
        @Element (required = false)
        private FieldError email;
        @Element (required = false)
        private FieldError confirm;

        public FieldError getUserName() {
            return userName;
        }

        public void setUserName(FieldError userName) {
            this.userName = userName;
        }

        public FieldError getPassword() {
            return password;
        }

        public void setPassword(FieldError password) {
            this.password = password;
        }

        public FieldError getEmail() {
            return email;
        }

        public void setEmail(FieldError email) {
            this.email = email;
        }

        public FieldError getConfirm() {
            return confirm;
        }

        public void setConfirm(FieldError confirm) {
            this.confirm = confirm;
        }
    }

    /**
     * Each element is a string whose presence marks a flag: the is* methods return true only when
     * the string is non-null and non-empty, so an empty element counts as not set. The getters and
     * setters expose the raw strings under *Message names.
     */
    public static class FieldError {

        @Element(required = false) private String recordFound;
        @Element(required = false) private String isEmpty;
        @Element(required = false) private String notSame;
        @Element(required = false) private String emailAddressInvalidFormat;

        public boolean isRecordFound() {
            return StringUtils.isNotEmpty(recordFound);
        }

        public boolean isEmpty() {
            return StringUtils.isNotEmpty(isEmpty);
        }

        public boolean isEmailInvalid() {
            return StringUtils.isNotEmpty(emailAddressInvalidFormat);
        }

        public boolean isNotSame() {
            return StringUtils.isNotEmpty(notSame);
        }

        public String getRecordFoundMessage() {
            return recordFound;
        }

        public void setRecordFoundMessage(String recordFoundMessage) {
            this.recordFound = recordFoundMessage;
        }

        public String getEmptyMessage() {
            return isEmpty;
        }

        public void setEmptyMessage(String emptyMessage) {
            isEmpty = emptyMessage;
        }

        public String getNotSameMessage() {
            return notSame;
        }

        public void setNotSameMessage(String notSameMessage) {
            this.notSame = notSameMessage;
        }

        public String getEmailAddressInvalidFormatMessage() {
            return emailAddressInvalidFormat;
        }

        public void setEmailAddressInvalidFormatMessage(String emailAddressInvalidFormatMessage) {
            this.emailAddressInvalidFormat = emailAddressInvalidFormatMessage;
        }
    }
}
