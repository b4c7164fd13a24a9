/*
 * Static checks for user input: a pay-password rule chain that returns a message, boolean checks
 * for ID card format and for nickname and card number length, and helpers that test for character
 * classes.
 */
package unnamed;

import java.util.regex.Pattern;

public class InputValidator {

    public static boolean isNotEmpty(String string) {
        return string != null && !"".equals(string);
    }

    /**
     * Returns the string "true" when the password passes. Otherwise it returns a Chinese message
     * for the first rule that fails: empty, shorter than 6, longer than 20, a character outside
     * letters, digits and the listed symbols (a space fails), or fewer than two character classes.
     */
    public static String checkPayPassword(String paypassword) {
        String tips = "true";
        if (paypassword == null || "".equals(paypassword)) {
            tips = "请填写支付密码";
        } else if (paypassword.length() < 6) {
            tips = "支付密码不能小于6位";
        } else if (paypassword.length() > 20) {
            tips = "支付密码不能超过20位";
        } else if (!Pattern
                .compile(
                        "^[A-Za-z0-9`~!@#$%^&*()+=|{}':;',\"\\[\\].\\\\<>/\\-_?~]+$")
                .matcher(paypassword).matches()) {
            tips = "支付密码由6-20位的字母、数字或符号组成";
        } else {
            int score = 0;
            if (InputValidator.containsUppercase(paypassword)) {
                score++;
            }
            if (InputValidator.containsDigit(paypassword)) {
                score++;
            }
            if (InputValidator.containsLowercase(paypassword)) {
                score++;
            }
            if (InputValidator.containsSpecialChar(paypassword)) {
                score++;
            }
            // Counts four classes: upper case, digit, lower case and symbol. "abcdef" scores 1 and
            // is rejected as too simple, while "abc123" scores 2 and passes.
            if (score < 2) {
                tips = "支付密码太简单了，请重新输入，建议你修改成大小写字母+数字+符号的混合式密码";
            }
        }
        return tips;
    }

    public static boolean containsUppercase(String string) {
        if (string == null || "".equals(string)) {
            return false;
        }
        return Pattern.compile("[A-Z]+").matcher(string).find();
    }

    public static boolean containsLowercase(String string) {
        if (string == null || "".equals(string)) {
            return false;
        }
        return Pattern.compile("[a-z]+").matcher(string).find();
    }

    public static boolean containsDigit(String string) {
        if (string == null || "".equals(string)) {
            return false;
        }
        return Pattern.compile("[0-9]+").matcher(string).find();
    }

    public static boolean containsSpecialChar(String string) {
        if (string == null || "".equals(string)) {
            return false;
        }
        return Pattern.compile(
                "[`~!@#$%^&*()+=|{}':;',\"\\[\\].\\\\<>/\\-_?~]+").matcher(
                string).find();
    }

    public static boolean isValidIdCard(String id) {
        // Accepts 15 digits, 18 digits, or 17 digits followed by X or x. A null id throws from
        // matcher.
        return Pattern
                .compile("^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$")
                .matcher(id).matches();
    }

    public static boolean isValidNickname(String s) {
        // Length is counted in UTF-16 chars and must be 2 to 14 inclusive; any asterisk is
        // rejected.
        if (s == null || s.contains("*") || s.length() < 2 || s.length() > 14) {
            return false;
        }
        return true;
    }

    public static boolean isValidCardNumber(String cardNumber) {
        // Only the length, 14 to 25, is checked; the characters themselves are not.
        if (cardNumber == null || cardNumber.length() < 14
                || cardNumber.length() > 25) {
            return false;
        }
        return true;
    }
}
