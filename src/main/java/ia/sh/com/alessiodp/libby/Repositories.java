package ia.sh.com.alessiodp.libby;

/**
 * A class that contains some repositories URLs.
 */
public class Repositories {
    /**
     * The default Maven Central repository, hosted at <a href="https://repo1.maven.org/maven2/">https://repo1.maven.org/maven2/</a>.
     */
    public static final String MAVEN_CENTRAL = "https://repo1.maven.org/maven2/";

    /**
     * The Sonatype repository, hosted at <a href="https://oss.sonatype.org/content/groups/public/">https://oss.sonatype.org/content/groups/public/</a>.
     */
    public static final String SONATYPE = "https://oss.sonatype.org/content/groups/public/";

    /**
     * The JCenter repository, hosted at <a href="https://jcenter.bintray.com/">https://jcenter.bintray.com/</a>.
     */
    public static final String JCENTER = "https://jcenter.bintray.com/";

    /**
     * The JitPack repository, hosted at <a href="https://jitpack.io/">https://jitpack.io/</a>.
     */
    public static final String JITPACK = "https://jitpack.io/";

    /**
     * Throwing here, rather than only hiding the constructor, also stops reflective instantiation.
     * The class holds only constants.
     */
    private Repositories() {
        throw new UnsupportedOperationException("Private constructor");
    }
}
