/*
 * Turns a color-legend image into a color-to-value table: it samples a straight line of pixels and
 * prints each pixel's RGB next to a number interpolated linearly across a given range. Each flag
 * is found by its own scan of the arguments, missing required flags are all reported before
 * exiting, then the image is loaded and the strip is checked against its size. Finally the pixels
 * are read in order from the start point along the chosen axis.
 */
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;

import javax.imageio.ImageIO;

public class LegendToScale
{
	public static void main(String args[])
	{
		// Lets the AWT image classes run without a display.
		System.setProperty("java.awt.headless", "true");
		
		if (args.length == 0)
		{
			System.err.println("Usage: java LegendToScale -pixStart x0,y0 -pixRange pixSize -range valueMin,valueMax [-HV] [-D decimalPlaces] imagePath");
			System.err.println("\twhere -pixStart x0,y0 specifies the starting pixel coordinates");
			System.err.println("\twhere -pixRange pixSize specifies how many pixels long the scale is");
			System.err.println("\twhere -range valueMin,valueMax specifies the scale of the range");
			System.err.println("\t use -H to specify horizontal, -V to specify vertical");
			System.err.println("\t use -D decimalPlaces to specify number of decimal places");
			System.err.println("\t and imagePath is the path to the image");
			System.exit(-1);
		}
		
		int i = 0;
		//default pixStart
		int x0 = 0;
		int y0 = 0;
		
		//default pixRange
		int size = 0;
		//default range
		double minValue = 0.0d;
		double maxValue = 0.0d;
		
		//horizontal or vertical
		boolean vertical = false;
		
		//decimal places
		int decimalPlaces = -1;
		
		boolean found = false;
		boolean error = false;
		// The first occurrence of a flag wins, and its value is always the argument right after
		// it.
		for (i = 0; i < args.length; i++)
		{
			if (args[i].equals("-pixStart"))
			{
				String[] split = args[i+1].split(",");
				x0 = Integer.parseInt(split[0]);
				y0 = Integer.parseInt(split[1]);
				found = true;
				break;				
			}			
		}
		if (!found)
		{
			System.err.println("Missing -pixStart x0,y0 argument");
			error = true;
		}
		
		found = false;
		for (i = 0; i < args.length; i++)
		{
			if (args[i].equals("-pixRange"))
			{
				size = Integer.parseInt(args[i+1]);
				found = true;
				break;				
			}			
		}
		if (!found)
		{
			System.err.println("Missing -pixRange size argument");
			error = true;
		}
		
		found = false;
		for (i = 0; i < args.length; i++)
		{
			if (args[i].equals("-range"))
			{
				String[] split = args[i+1].split(",");
				minValue = Double.parseDouble(split[0]);
				maxValue = Double.parseDouble(split[1]);
				found = true;
				break;				
			}			
		}
		if (!found)
		{
			System.err.println("Missing -range minValue,maxValue argument");
			error = true;
		}
		
		// Whichever of -H or -V comes first decides the axis; with neither, the strip runs
		// horizontally.
		for (i = 0; i < args.length; i++)
		{
			if (args[i].equals("-H"))
			{
				vertical = false;
				break;				
			}
			
			if (args[i].equals("-V"))
			{
				vertical = true;
				break;				
			}
		}
		
		// A value of -1 means no -D was given, so values are later printed with the plain double
		// formatting.
		for (i = 0; i < args.length; i++)
		{
			if (args[i].equals("-D"))
			{
				decimalPlaces = Integer.parseInt(args[i+1]);
				break;				
			}			
		}
		

		// Exiting only here lets every missing flag be reported in one run.
		if (error)
			System.exit(-1);
		
		// The image path is always taken from the last argument, whatever flags come before it.
		File imagePath = new File(args[args.length - 1]);
		
		if (!imagePath.exists())
		{
			System.err.println("Image does not exist: " + imagePath);
			System.exit(-1);
		}
		
		//Attempt to open an image file
		BufferedImage img = null;
		
		try
		{
			img = ImageIO.read(imagePath);
		} catch (IOException e)
		{
			e.printStackTrace();
			System.exit(-1);
		}
		
		// ImageIO.read returns null when no installed reader knows the format.
		if (img == null)
		{
			System.err.println("Image format not supported: " + imagePath);
			System.exit(-1);
		}
		
		//check if the ranges we provided are within the image perimeter
		if (vertical)
		{
			// For example, y0 = 10 and size = 100 need an image at least 110 pixels tall.
			if (y0 + size > img.getHeight())
			{
				System.err.println("Legend range exceeds Image");
				System.exit(-1);
			}
		}
		else
		{
			if (x0 + size > img.getWidth())
			{
				System.err.println("Legend range exceeds Image");
				System.exit(-1);
			}
		}
	
		
		System.out.println("R,G,B\ttext");
		
		// Uses the default locale, so the decimal separator and grouping follow that locale.
		NumberFormat nf = NumberFormat.getNumberInstance();
		
		if (decimalPlaces != -1)
		{
			nf.setMaximumFractionDigits(decimalPlaces);
			nf.setMinimumFractionDigits(decimalPlaces);
		}
		
		for (i = 0; i < size; i++)
		{
			int rgb;
			
			if (vertical)
				rgb = img.getRGB(x0, y0+i);
			else
				rgb = img.getRGB(x0+i, y0);
			
			StringBuffer sb = new StringBuffer();
			// getRGB packs the pixel as ARGB, with red in bits 16 to 23, green in 8 to 15 and blue
			// in 0 to 7; alpha is left out.
			sb.append(((rgb >> 16) & 0xFF));
			sb.append(",");
			sb.append(((rgb >> 8) & 0xFF));
			sb.append(",");
			sb.append((rgb & 0xFF));
			sb.append("\t");
			
			// Maps the first pixel to minValue and the last to maxValue; for example, with size 5
			// and range 0,100, i = 2 gives 100*2/4 + 0 = 50.
			double value = ((maxValue - minValue) * i) / (size - 1) + minValue;
			
			if (decimalPlaces == -1)
				sb.append(value);
			else
			{				
				sb.append(nf.format(value));
			}
			
			System.out.println(sb.toString());
		}
		
		
		
	}
}
