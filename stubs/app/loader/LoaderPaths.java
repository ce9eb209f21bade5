// Stand-in for the Flutter loader's result: the app's files and code cache paths.
package app.loader;

public final class LoaderPaths {
    public final String filesPath;
    public final String cachePath;

    public LoaderPaths(String filesPath, String cachePath) {
        this.filesPath = filesPath;
        this.cachePath = cachePath;
    }
}
