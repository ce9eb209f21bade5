// Stand-in for the measurement library's flag supplier: a source of one flag's value.
package app.apk;

public interface FlagSource {
    Object readFlag();
}
