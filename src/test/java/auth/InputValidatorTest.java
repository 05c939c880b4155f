package auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InputValidatorTest {

    @Test
    public void phoneNeedsElevenDigitsStartingWithOne() {
        assertTrue(InputValidator.isPhoneNumber("13812345678"));
        assertFalse(InputValidator.isPhoneNumber(""));
        assertFalse(InputValidator.isPhoneNumber("1381234567"));
        assertFalse(InputValidator.isPhoneNumber("23812345678"));
        // the phone field shows 3-4-4 groups; the spaces are dropped before the check
        assertFalse(InputValidator.isValidPhone("138 1234 5678"));
        assertTrue(InputValidator.isValidPhone(InputValidator.normalizePhone("138 1234 5678")));
    }

    @Test
    public void emailNeedsNameAtDomain() {
        assertTrue(InputValidator.isEmail("player@example.com"));
        assertFalse(InputValidator.isEmail(""));
        assertFalse(InputValidator.isEmail("player@"));
        assertFalse(InputValidator.isEmail("player.example.com"));
    }

    @Test
    public void passwordIsEightToTwentyCharactersWithoutSpaces() {
        assertTrue(InputValidator.isValidPassword("abc12345"));
        assertFalse(InputValidator.isValidPassword(""));
        assertFalse(InputValidator.isValidPassword("abc1234"));
        assertFalse(InputValidator.isValidPassword("abc 12345"));
        assertFalse(InputValidator.isValidPassword("abcdefghij0123456789x"));
    }

    @Test
    public void savedAccountIsPhoneEmailOrPlainName() {
        assertTrue(InputValidator.isAccountValid("13812345678"));
        assertTrue(InputValidator.isAccountValid("player@example.com"));
        assertTrue(InputValidator.isAccountValid("player_01"));
        assertFalse(InputValidator.isAccountValid(""));
        assertFalse(InputValidator.isAccountValid("abc"));
        assertFalse(InputValidator.isAccountValid("bad name!"));
    }

    @Test
    public void guestIdIsDigitsAndCodeIsLettersOrDigits() {
        assertTrue(InputValidator.isValidUid("1024"));
        assertFalse(InputValidator.isValidUid(""));
        assertFalse(InputValidator.isValidUid("12a"));
        assertTrue(InputValidator.isValidRecode("AB12cd"));
        assertFalse(InputValidator.isValidRecode(""));
        assertFalse(InputValidator.isValidRecode("ab-12"));
    }

    @Test
    public void idNumberNeedsBirthDateAndCheckCharacter() {
        assertTrue(InputValidator.isValidIdCard("11010519491231002X"));
        assertTrue(InputValidator.isValidIdCard("11010519491231002x"));
        assertFalse(InputValidator.isValidIdCard(""));
        assertFalse(InputValidator.isValidIdCard("11010519491231002"));
        // wrong check character
        assertFalse(InputValidator.isValidIdCard("110105194912310021"));
        // month 13, check character right
        assertFalse(InputValidator.isValidIdCard("110105194913310021"));
        // born in 2099
        assertFalse(InputValidator.isValidIdCard("110105209901010012"));
    }

    @Test
    public void phoneAccountsAreShownMasked() {
        assertEquals("138****5678", InputValidator.maskAccount("13812345678"));
        assertEquals("player_01", InputValidator.maskAccount("player_01"));
    }
}
