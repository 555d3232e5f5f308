package unnamed;

/**
 * Nothing reads it: Level.loadStage creates one and drops it, and no class reads an Effects field
 * or instance. So the constructor does nothing.
 */
public final class Effects {
	public Effects() {
	}
}
