package request;

public class AccountLoginRequest {
}
