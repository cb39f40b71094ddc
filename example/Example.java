/*
 * Reads a whole file into a string, wraps it in a char iterator and handles it in one of two ways,
 * chosen by the first argument. For the shell formats the iterator goes to a command-line reader,
 * whose finish fills a CommandProcessBuilder, and the collected arguments are printed one per
 * line. Any other format name goes to the object factory, which parses the text, converts the tree
 * to HCL and prints it.
 */
import java.nio.file.Files;
import java.nio.file.Path;

import nut.java.portable.lib.common.core._IStringIterator;
import nut.java.portable.lib.common.io.core.InReaderStringIterator;
import nut.java.portable.lib.common.io.core.StringInReader;
import nut.java.portable.lib.common.io.core.StringOutWriter;
import nut.java.portable.lib.common.outer.serialize.core.SObjectFactory;
import nut.java.portable.lib.common.serialize.outer.core._ISObjectFactory;
import nut.java.portable.lib.common.shell.core.CommandProcessBuilder;
import nut.java.portable.lib.common.shell.core._IProcessBuilder;
import nut.java.portable.lib.common.shell.linux.LinuxBashCPBReader;
import nut.java.portable.lib.common.shell.windows.WindowsCmdCPBReader;
import nut.java.portable.lib.common.shell.windows.WindowsPowerShellCPBReader;

/**
 * Usage: {@code java -cp target/classes example/Example.java FORMAT FILE}.
 * For csv|hcl|json|nginx|toml|yaml: reads the file and prints the tree as HCL.
 * For bash|cmd|powershell: splits the file's command line and prints one argument a line.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // Both arguments are required: with fewer than two, indexing args throws
        // ArrayIndexOutOfBoundsException.
        String format = args[0];
        String text = Files.readString(Path.of(args[1]));
        _IStringIterator iterator = new InReaderStringIterator(new StringInReader(text));
        _IProcessBuilder builder = new CommandProcessBuilder();
        switch (format) {
            case "bash":
                new LinuxBashCPBReader(iterator, true).finish(builder, new LinuxBashCPBReader.Parameters());
                break;
            case "cmd":
                new WindowsCmdCPBReader(iterator, true).finish(builder, new WindowsCmdCPBReader.Parameters());
                break;
            case "powershell":
                new WindowsPowerShellCPBReader(iterator, true).finish(builder, new WindowsPowerShellCPBReader.Parameters());
                break;
            default:
                // the annotated key "@yaml " (...) selects the format to read
                _ISObjectFactory factory = new SObjectFactory();
                StringOutWriter out = new StringOutWriter();
                // The format name is joined to the raw text, so an unknown name fails only inside
                // parse.
                factory.toHcl(factory.parse("@" + format + " " + text)).writeTo(out);
                System.out.println(out);
                // Returning here keeps the argument loop below for the shell formats only.
                return;
        }
        for (String argument : builder.command()) {
            System.out.println(argument);
        }
    }
}
