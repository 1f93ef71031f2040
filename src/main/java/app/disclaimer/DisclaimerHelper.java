package app.disclaimer;

public class DisclaimerHelper {
}
