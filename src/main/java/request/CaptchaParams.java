package request;

public class CaptchaParams {
}
