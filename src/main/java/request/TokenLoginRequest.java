package request;

public class TokenLoginRequest {
}
