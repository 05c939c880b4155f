package request;

/**
 * The phone and captcha of a password-retrieval code request.
 */
public class AccountParams extends CaptchaParams {
}
