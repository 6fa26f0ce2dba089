// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.util;

public interface ProblemReporter {
    void report(String problem);

    /** The reporter that logs each problem (named j by the obfuscated callers). */
    class j implements ProblemReporter {
        private final org.slf4j.Logger logger;

        public j(org.slf4j.Logger logger) {
            this.logger = logger;
        }

        @Override
        public void report(String problem) { logger.warn(problem); }
    }
}
