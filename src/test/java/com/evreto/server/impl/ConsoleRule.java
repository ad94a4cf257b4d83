package com.evreto.server.impl;

import com.evreto.commons.utils.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * Starts Server on a copy of the repository's home folder and gives what each command prints.
 */
public class ConsoleRule extends ExternalResource {

	private final TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private Server server;
	private File home;

	@Override
	protected void before() throws Throwable {
		folder.create();
		home = folder.newFolder("home");
		// Tests write, archive and delete under home, so they work on a copy and the repository's
		// folder stays as it was.
		FileUtils.copyDirectory(new File("home"), home);
		Environment.load(home.getPath());
		// Autoflush puts each println into the buffer before run reads it.
		server = new Server(new PrintStream(printed, true, "UTF-8"));
	}

	@Override
	protected void after() {
		server.close();
		folder.delete();
	}

	/**
	 * Executes the command line and gives what was printed meanwhile.
	 */
	public String run(String line) {
		// Only what this command printed is returned.
		printed.reset();
		server.execute(line);
		return new String(printed.toByteArray(), StandardCharsets.UTF_8);
	}

	public <T> T bean(Class<T> type) {
		return server.getContext().getBean(type);
	}

	public File home() {
		return home;
	}
}
