package touch;

public enum TouchMode {
    DEFAULT,
    ROOT
}
