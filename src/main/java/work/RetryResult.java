package work;

public class RetryResult {
}
