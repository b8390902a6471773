/*
 * Reads hand-written R source files from the source tree and checks each integer constant against
 * the field of the same name in the generated R classes, by reflection. A field may be absent only
 * for layout, anim and menu. The final assertions pin one known id and require more than 900
 * matches, so an empty or unreadable set of files cannot pass.
 */
package com.peldevo.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** aapt's R keeps every number of the first commit's hand-written R files that res defines. */
public class ResourceNumbersTest {

  @Test public void generatedRKeepsTheFirstCommitsNumbers() throws Exception {
    // Matches both lowercase hex and decimal literals, which Integer.decode parses alike.
    Pattern field = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-f]+|\\d+);");
    String[][] files = {{"R.java", "id"}, {"R$anim.java", "anim"}, {"R$array.java", "array"}, {"R$attr.java", "attr"},
        {"R$color.java", "color"}, {"R$layout.java", "layout"}, {"R$menu.java", "menu"}};
    int checked = 0;
    for (String[] f : files) {
      // R.java is paired with "id", so its constants are looked up in R$id.
      Class<?> type = Class.forName("com.peldevo.pad.R$" + f[1]);
      // The path is relative to the working directory, so the test must run from the module root.
      Matcher m = field.matcher(Files.readString(Path.of("src/main/java/com/peldevo/pad", f[0])));
      while (m.find()) {
        int expected = Integer.decode(m.group(2));
        try {
          assertEquals(f[1] + "." + m.group(1), expected, type.getField(m.group(1)).getInt(null));
          checked++;
        } catch (NoSuchFieldException notDefinedInRes) {
          // every id, attr, colour and array is defined; layouts, anims and menus where the code uses them
          assertTrue(f[1] + "." + m.group(1) + " is missing", f[1].matches("layout|anim|menu"));
        }
      }
    }
    assertEquals(2131361817, R.id.about_copyright);
    assertTrue(checked > 900);
  }
}
