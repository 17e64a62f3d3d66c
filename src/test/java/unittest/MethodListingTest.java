/*
 * Runs unittest.Test.main with System.out sent to a UTF-8 buffer, then checks that the printed
 * parameter types of three bridge methods appear.
 */
package unittest;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The method-listing program, on the plain JVM. */
public class MethodListingTest {
    @Test
    public void printsEachBridgeMethodsParameterTypes() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            unittest.Test.main(new String[0]);
        } finally {
            // Restored in finally so a failing main does not leave later tests printing into the
            // buffer.
            System.setOut(out);
        }
        String text = printed.toString("UTF-8");
        assertTrue(text.contains("方法getPhoto的参数类型是java.lang.String"));
        assertTrue(text.contains("方法setIsAutoInstallApk的参数类型是int"));
        assertTrue(text.contains("方法installsusuc的参数类型是java.lang.String"));
    }
}
