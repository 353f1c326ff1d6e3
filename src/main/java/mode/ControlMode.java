package mode;

public enum ControlMode {
    ShoucuoMode,
    WangzuoMode
}
