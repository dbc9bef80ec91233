/*
 * Tests a command-line legend reader by launching it in a child JVM on a generated 4x3 PNG and
 * comparing its stdout, stderr and exit code exactly. run stores the three results in shared
 * fields, which assertRun and the tests then check. Each test builds its image in the temporary
 * folder.
 */
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LegendToScaleTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each run call overwrites these, so they always hold the latest run.
	 */
	private int code;
	private String out;
	private String err;

	// Runs the program in a child JVM, as its users do, with a fixed number format.
	private void run(String... args) throws Exception
	{
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Duser.language=en", "-Duser.country=US", "-cp", System.getProperty("java.class.path"), "LegendToScale"));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).start();
		// Both streams are read to the end before waitFor, so the exit code is taken after output
		// finishes.
		out = new String(p.getInputStream().readAllBytes());
		err = new String(p.getErrorStream().readAllBytes());
		code = p.waitFor();
	}

	// A 4x3 PNG whose pixel (x,y) has red 40*x, green 40*y, blue 5 and half alpha.
	private String image() throws Exception
	{
		BufferedImage img = new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < 4; x++)
			for (int y = 0; y < 3; y++)
				img.setRGB(x, y, 0x80000000 | (40 * x) << 16 | (40 * y) << 8 | 5);
		File f = tmp.newFile("legend.png");
		ImageIO.write(img, "png", f);
		return f.getPath();
	}

	private static String table(String... rows)
	{
		// Expected output is a header, then one row per pixel with colour and value separated by a
		// tab, ending in a newline.
		return "R,G,B\ttext\n" + String.join("\n", rows) + "\n";
	}

	private void assertRun(int expectedCode, String expectedOut, String expectedErr, String... args) throws Exception
	{
		run(args);
		// err is compared first, so a failing run shows its error message.
		assertEquals(expectedErr, err);
		assertEquals(expectedOut, out);
		assertEquals(expectedCode, code);
	}

	@Test
	public void noArgumentsPrintsUsage() throws Exception
	{
		run();
		assertEquals(255, code);
		assertEquals("", out);
		assertEquals(true, err.startsWith("Usage: java LegendToScale -pixStart x0,y0 -pixRange pixSize"));
	}

	@Test
	public void horizontalLegend() throws Exception
	{
		String img = image();
		// From (1,1) across 3 pixels, x runs 1..3 at y=1, and values spread evenly over 0..10 to
		// give 0, 5 and 10. The same output without -H makes horizontal the default.
		String table = table("40,40,5\t0.0", "80,40,5\t5.0", "120,40,5\t10.0");
		assertRun(0, table, "", "-pixStart", "1,1", "-pixRange", "3", "-range", "0,10", img);
		assertRun(0, table, "", "-H", "-pixStart", "1,1", "-pixRange", "3", "-range", "0,10", img);
	}

	@Test
	public void verticalLegendWhenVComesFirst() throws Exception
	{
		// The column at x=2, y=0..2 is read, so the first orientation flag wins.
		assertRun(0, table("80,0,5\t0.0", "80,40,5\t5.0", "80,80,5\t10.0"), "",
				"-V", "-H", "-pixStart", "2,0", "-pixRange", "3", "-range", "0,10", image());
	}

	@Test
	public void decimalPlaces() throws Exception
	{
		// With -D 2 and the en-US locale, 1000 prints as 1,000.00.
		assertRun(0, table("0,0,5\t0.00", "40,0,5\t1,000.00", "80,0,5\t2,000.00"), "",
				"-pixStart", "0,0", "-pixRange", "3", "-range", "0,2000", "-D", "2", image());
	}

	@Test
	public void errors() throws Exception
	{
		String img = image();
		// All three missing options are reported together, one per line.
		assertRun(255, "", "Missing -pixStart x0,y0 argument\nMissing -pixRange size argument\n"
				+ "Missing -range minValue,maxValue argument\n", img);
		String missing = new File(tmp.getRoot(), "none.png").getPath();
		assertRun(255, "", "Image does not exist: " + missing + "\n",
				"-pixStart", "0,0", "-pixRange", "3", "-range", "0,1", missing);
		String exceeds = "Legend range exceeds Image\n";
		// From x=1 with 4 pixels the scan would reach x=4, but the image's last column is x=3.
		assertRun(255, "", exceeds, "-H", "-pixStart", "1,0", "-pixRange", "4", "-range", "0,1", img);
		// From y=1 with 3 pixels the scan would reach y=3, but the image's last row is y=2.
		assertRun(255, "", exceeds, "-V", "-pixStart", "0,1", "-pixRange", "3", "-range", "0,1", img);
		assertRun(0, table("40,0,5\t0.0", "80,0,5\t0.5", "120,0,5\t1.0"), "",
				"-H", "-pixStart", "1,0", "-pixRange", "3", "-range", "0,1", img);
		assertRun(0, table("0,40,5\t0.0", "0,80,5\t1.0"), "",
				"-V", "-pixStart", "0,1", "-pixRange", "2", "-range", "0,1", img);
	}
}
