package request;

public class LoginRequest2 {
}
