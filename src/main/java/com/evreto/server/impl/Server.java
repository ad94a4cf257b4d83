/*
 * Runs a text console over the server's components. main loads the environment and the Log4j
 * settings, the constructor builds the Spring context and takes the beans it uses, and run feeds
 * each input line to execute, which dispatches on the first word to one handler per command.
 * Handlers find devices only through the repository, so load must come before the commands that
 * take a serial. The same object is an event-bus subscriber: system-event topics become stored and
 * printed events, and client topics are printed as JSON.
 */
package com.evreto.server.impl;

import com.evreto.commons.idd.JsonConverter;
import com.evreto.commons.types.DeviceAlarm;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.DeviceSignature;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.OptionsBag;
import com.evreto.commons.utils.Environment;
import com.evreto.commons.utils.ImageAuthFilter;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.ImageHelper;
import com.evreto.controllers.dream.model.Program;
import com.evreto.server.core.Administrator;
import com.evreto.server.core.Authorizer;
import com.evreto.server.core.CommandBuilder;
import com.evreto.server.core.Datalog;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceAdapter;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.LogParser;
import com.evreto.server.core.StatusHandler;
import com.evreto.server.core.SystemEventsFactory;
import com.evreto.server.core.User;
import com.evreto.server.core.data.DataException;
import com.evreto.server.core.data.ProgramLog;
import com.evreto.server.core.data.QueryParam;
import com.evreto.server.core.data.SystemEvent;
import com.evreto.server.core.events.CommandEvent;
import com.evreto.server.core.events.ConnectivityEvent;
import com.evreto.server.core.events.DeviceStateEvent;
import com.evreto.server.core.events.GroupUpdateEvent;
import com.evreto.server.core.events.SequenceEvent;
import com.evreto.server.core.events.ServiceEvent;
import com.evreto.server.core.events.ServiceTopic;
import com.evreto.server.core.events.StateUpdateEvent;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multiset;
import com.google.common.collect.TreeMultiset;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.PropertyConfigurator;
import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventTopicSubscriber;
import org.bushe.swing.event.ThreadSafeEventService;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The program's start: loads the environment of a home folder, creates the program's parts
 * through one Spring context and takes typed commands, one a line, printing what each gives and
 * what the parts publish meanwhile.
 */
public class Server implements EventTopicSubscriber<Object> {

	/** published on the event bus: turned into system events, stored and printed */
	private static final List<ServiceTopic> SYSTEM_EVENT_TOPICS = ImmutableList.of(ServiceTopic.DEVICE_EVENT, ServiceTopic.TARGET_CONNECTION);
	/** published on the event bus for the clients: printed */
	private static final List<ServiceTopic> CLIENT_TOPICS = ImmutableList.of(ServiceTopic.DEVICE_STATES, ServiceTopic.DEVICE_ALARMS,
			ServiceTopic.SEQUENCE_CHANGED, ServiceTopic.GROUP_RELOADED, ServiceTopic.PREFS_UPDATE, ServiceTopic.IMAGE_RELOADED,
			ServiceTopic.COMMAND_EXECUTED);

	private static final String USAGE = "commands: load <TYPE> <serial> | save <serial> | devices | update <serial> <line> ... | "
			+ "json <serial> [path] | command <serial> <code> [params ...] | command <serial> <path> <json> | "
			+ "program <serial> add <index> <sequence> [name] | program <serial> sequence <index> <sequence> | "
			+ "program <serial> duplicate <index> [name] | program <serial> delete <index> | log <serial> <file> | quit";

	static {
		// synchronous delivery on the publishing thread
		if (System.getProperty("org.bushe.swing.event.eventBusClass") == null) {
			// Set here in the static block, before any EventBus call this class makes; a value
			// given on the command line is kept.
			System.setProperty("org.bushe.swing.event.eventBusClass", ThreadSafeEventService.class.getName());
		}
		// the libraries that log through the Log4j 2 API have no implementation of it here
		if (System.getProperty("log4j2.loggerContextFactory") == null) {
			System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
		}
	}

	private final ClassPathXmlApplicationContext context;
	private final PrintStream out;
	private final User user;

	/**
	 * All taken from the context in the constructor and used for the console's whole lifetime.
	 */
	private final DeviceRepository repository;
	private final DeviceResolver resolver;
	private final Administrator admin;
	private final DeviceAdapter adapter;
	private final StatusHandler statusHandler;
	private final JsonConverter jsonConverter;
	private final ImageHelper imageHelper;
	private final Authorizer authorizer;
	private final SystemEventsFactory sysEventsFactory;
	private final Datalog datalog;

	/**
	 * args[0] is the home folder.
	 */
	public static void main(String[] args) throws Exception {
		// Any other argument count exits with status 2 before anything is loaded.
		if (args.length != 1) {
			System.err.println("usage: Server <home folder>");
			System.exit(2);
		}
		Environment.load(args[0]);
		// The properties file name is read from Environment, so Environment.load must run before
		// this line.
		PropertyConfigurator.configure(Environment.getLog4jPropertiesFileName());
		Server server = new Server(System.out);
		server.run(new BufferedReader(new InputStreamReader(System.in)));
	}

	/**
	 * Creates the context, after Environment.load, and subscribes to the topics the console prints.
	 */
	public Server(PrintStream out) {
		this.out = out;
		// Building the context creates the beans defined in context.xml; each getBean below asks
		// for the one bean of that type.
		context = new ClassPathXmlApplicationContext("context.xml");
		repository = context.getBean(DeviceRepository.class);
		resolver = context.getBean(DeviceResolver.class);
		admin = context.getBean(Administrator.class);
		adapter = context.getBean(DeviceAdapter.class);
		statusHandler = context.getBean(StatusHandler.class);
		jsonConverter = context.getBean(JsonConverter.class);
		imageHelper = context.getBean(ImageHelper.class);
		authorizer = context.getBean(Authorizer.class);
		sysEventsFactory = context.getBean(SystemEventsFactory.class);
		datalog = context.getBean(Datalog.class);
		// The administrator account is the user for the console's actions: the JSON export filter,
		// program edits and the locale of printed events.
		user = admin.findAdmin();
		// the converter's caller is kept per thread: the console's thread, which also delivers the events
		jsonConverter.setUser(user);
		for (ServiceTopic topic : Iterables.concat(SYSTEM_EVENT_TOPICS, CLIENT_TOPICS)) {
			// subscribeStrongly keeps a strong reference to the console, so close must unsubscribe
			// it.
			EventBus.subscribeStrongly(topic.name(), this);
		}
	}

	/**
	 * Executes each line until "quit" or the end of the input, then closes.
	 */
	public void run(BufferedReader in) throws IOException {
		try {
			String line;
			// quit is matched after trimming, so surrounding spaces are allowed; the end of input
			// also ends the loop.
			while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
				execute(line);
			}
		} finally {
			// In finally, so an IOException from reading still unsubscribes the console and closes
			// the context.
			close();
		}
	}

	public void close() {
		for (ServiceTopic topic : Iterables.concat(SYSTEM_EVENT_TOPICS, CLIENT_TOPICS)) {
			EventBus.unsubscribe(topic.name(), this);
		}
		context.close();
	}

	public ApplicationContext getContext() {
		return context;
	}

	/**
	 * Executes one command line; a failure prints one line and the console goes on.
	 */
	public void execute(String line) {
		// Words are split on runs of whitespace after trimming; a blank line gives the single word
		// "" and does nothing. For "  save 12 " the words are [save, 12].
		String[] args = line.trim().split("\\s+");
		try {
			switch (args[0]) {
			case "":
				break;
			case "load":
				load(args);
				break;
			case "save":
				save(args);
				break;
			case "devices":
				devices();
				break;
			case "update":
				update(args);
				break;
			case "json":
				json(args);
				break;
			case "command":
				command(args, line);
				break;
			case "program":
				program(args);
				break;
			case "log":
				log(args);
				break;
			default:
				out.println(String.format("unknown command '%s'; %s", args[0], USAGE));
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			out.println(String.format("missing argument for '%s'; %s", args[0], USAGE));
		} catch (Exception | IllegalAccessError e) {
			out.println(String.format("error: %s", e.getMessage()));
		}
	}

	private void load(String[] args) throws Exception {
		// An unrecognised type name gives UNKNOWN rather than an exception, so it is checked here.
		DeviceType type = DeviceType.fromString(args[1]);
		if (type == DeviceType.UNKNOWN) {
			throw new IllegalArgumentException(String.format("unknown device type '%s'", args[1]));
		}
		// The administrator makes a target for the typed serial with empty signature strings, and
		// the repository builds the device from that serial's image file.
		Device device = repository.loadDevice(admin.newTarget(new DeviceSignature(new ID(type, serial(args[2])), "", "")));
		// A TreeMultiset counts objects per type, so each type appears once with its count, in
		// ObjectType order.
		Multiset<ObjectType> counts = TreeMultiset.create();
		for (DeviceObject o : device.getImage().getObjects()) {
			counts.add(o.getId().getType());
		}
		List<String> objects = Lists.newArrayList();
		for (Multiset.Entry<ObjectType> entry : counts.entrySet()) {
			objects.add(entry.getCount() + " " + entry.getElement());
		}
		out.println(String.format("%s %s #%d: %s", device.getName(), device.getType(), device.getSerialNumber(), Joiner.on(", ").join(objects)));
	}

	private void save(String[] args) throws Exception {
		Device device = device(args[1]);
		resolver.getImageBuilder(device.getId()).saveDevice(device);
		// Prints the image file name made from the device's serial.
		out.println(Environment.makeTargetImageFileName(device.getSerialNumber()));
	}

	private void devices() {
		for (ID did : repository.listDevices()) {
			Device device = repository.getDevice(did);
			// Devices whose online flag is cleared get an offline marker; load always marks them
			// online.
			out.println(String.format("%s #%d %s%s", device.getType(), device.getSerialNumber(), device.getName(), device.isOnline() ? "" : " (offline)"));
		}
	}

	private void update(String[] args) throws Exception {
		Device device = device(args[1]);
		// Each word after the serial is one update line, so an update line cannot contain spaces.
		List<String> lines = Arrays.asList(args).subList(2, args.length);
		statusHandler.dispatchUpdates(device.getId(), lines);
		out.println(String.format("%d update(s) dispatched", lines.size()));
	}

	private void json(String[] args) throws Exception {
		Device device = device(args[1]);
		// Without a path the whole device is converted; with one, only the object found there is
		// saved through an authorisation filter for the admin user.
		if (args.length == 2) {
			out.println(jsonConverter.convertDevice(device));
			return;
		}
		out.println(find(device, args[2]).save(new ImageAuthFilter(authorizer, user)));
	}

	/**
	 * The third word is a command code, or the path of the object that a JSON request is for.
	 */
	private void command(String[] args, String line) throws Exception {
		Device device = device(args[1]);
		CommandBuilder builder = resolver.getCommandBuilder(device.getId());
		DeviceCommand command;
		// An optionally signed integer selects the numeric form, and the words after it are passed
		// on as string parameters.
		if (args[2].matches("-?\\d+")) {
			Object[] params = Arrays.copyOfRange(args, 3, args.length);
			command = builder.build(device.getId(), Integer.parseInt(args[2]), params);
		} else {
			// A limit of four parts keeps the JSON's own spaces: for command 7 a/b {"x": 1} the
			// fourth part is {"x": 1}. Without JSON there are only three parts, so the index fails
			// and the missing-argument message is printed.
			String json = line.trim().split("\\s+", 4)[3];
			JsonBag params = new JsonBag();
			// Gson reads the JSON object into a map, and its top-level entries are copied into a
			// JsonBag under string keys; Gson gives numbers as Double, so 1 arrives as 1.0.
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) new Gson().fromJson(json, Map.class)).entrySet()) {
				params.put(entry.getKey().toString(), entry.getValue());
			}
			command = builder.build(find(device, args[2]), params);
		}
		// The adapter sends the command and publishes its event, which onEvent prints.
		adapter.executeCommand(command);
	}

	private void program(String[] args) throws Exception {
		Device device = device(args[1]);
		if (!device.getType().isDreamOrSapir()) {
			throw new IllegalArgumentException("programs are edited on a Dream or Sapir");
		}
		// The index is parsed before the sub-command is checked, so every form, an unknown one
		// included, needs a fourth word.
		int index = Integer.parseInt(args[3]);
		// This is the program currently at that index, or null. Add and sequence replace it with
		// the helper's result, duplicate copies it and delete removes it, so delete prints the
		// program it removed.
		Program program = (Program) device.getImage().getObject(32, index);
		switch (args[2]) {
		case "add":
			// args[4] is the sequence, and any remaining words, joined by single spaces, form the
			// optional name.
			program = imageHelper.addProgram(user, device, index, args[4], rest(args, 5));
			break;
		case "sequence":
			program = imageHelper.modifySequence(user, device, index, args[4]);
			break;
		case "duplicate":
			program = imageHelper.duplicateProgram(program, rest(args, 4), true);
			break;
		case "delete":
			imageHelper.deleteProgram(program);
			break;
		default:
			throw new IllegalArgumentException(String.format("unknown program command '%s'", args[2]));
		}
		// Checked after the switch, so an add or sequence that returns a program succeeds even
		// when the index held none before.
		if (program == null) {
			throw new IllegalArgumentException(String.format("no program %d", index));
		}
		out.println(String.format("program %d '%s': %s", program.getId().getIddIndex(), program.getName(), program.getSequenceString()));
	}

	/**
	 * Prints the number of records stored, then the system events and irrigation logs stored.
	 */
	private void log(String[] args) throws Exception {
		Device device = device(args[1]);
		File file = new File(args[2]);
		if (!file.isFile()) {
			throw new IllegalArgumentException(String.format("no file %s", file.getPath()));
		}
		// The device's ID string is the DEVICE_ID filter value; events are filtered by it, but the
		// irrigation-log getter ignores it.
		Map<QueryParam, Object> query = Collections.singletonMap(QueryParam.DEVICE_ID, device.getId().toString());
		// The sizes taken before parsing mark where the new records will start, since the datalog
		// appends in order.
		int events = datalog.getEvents(query).size();
		int logs = datalog.getIrrigationLog(query).size();
		LogParser parser = resolver.getLogParser(device.getId());
		// A new, empty option bag initialises the parser before each file.
		parser.init(new OptionsBag());
		out.println(String.format("%d record(s) stored", parser.process(device.getId(), file)));
		List<SystemEvent> stored = datalog.getEvents(query);
		// Only the events added since the count above are printed, in the admin user's locale; the
		// irrigation logs below are handled the same way.
		for (SystemEvent event : stored.subList(events, stored.size())) {
			out.println("event " + sysEventsFactory.humanize(event, user.getLocale()));
		}
		List<ProgramLog> runs = datalog.getIrrigationLog(query);
		for (ProgramLog log : runs.subList(logs, runs.size())) {
			out.println("irrigation " + log.toIDD());
		}
	}

	private Device device(String serial) {
		// The ID is built from the serial alone; a serial that is not loaded is reported as an
		// error rather than returned as null.
		Device device = repository.getDevice(new ID(serial(serial)));
		if (device == null) {
			throw new IllegalArgumentException(String.format("device %s is not loaded", serial));
		}
		return device;
	}

	private static int serial(String serial) {
		try {
			// A non-numeric serial becomes an IllegalArgumentException with a readable message
			// instead of a NumberFormatException.
			return Integer.parseInt(serial);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(String.format("'%s' is not a serial number", serial));
		}
	}

	private DeviceObject find(Device device, String path) {
		// The family's path mapper resolves the path; when nothing is there the method throws, so
		// callers never get null.
		DeviceObject object = resolver.getMapper(device.getId()).find(device, path);
		if (object == null) {
			throw new IllegalArgumentException(String.format("nothing at path '%s'", path));
		}
		return object;
	}

	private static String rest(String[] args, int from) {
		// Joins the words from index from onward with single spaces, or gives null when there are
		// none: for [program, 7, add, 2, S, my, name] and 5 it gives "my name".
		return args.length > from ? Joiner.on(' ').join(Arrays.copyOfRange(args, from, args.length)) : null;
	}

	@Override
	public void onEvent(String topic, Object data) {
		try {
			// valueOf throws for a topic name that is not a ServiceTopic, and the catch below
			// prints that like any other failure.
			ServiceTopic serviceTopic = ServiceTopic.valueOf(topic);
			if (SYSTEM_EVENT_TOPICS.contains(serviceTopic)) {
				systemEvent(data);
			} else if (serviceTopic == ServiceTopic.COMMAND_EXECUTED) {
				CommandEvent event = (CommandEvent) data;
				// An empty update list prints as no reply awaited, which also covers an
				// acknowledged command whose reply had no non-empty lines.
				out.println(String.format("%s %s: %s", topic, event.getCommand().toDisplay(),
						event.getUpdates().isEmpty() ? "no reply awaited" : Joiner.on(' ').join(event.getUpdates())));
			} else {
				// The remaining client topics go through the JSON converter as one ServiceEvent,
				// with the device taken from the data; if the converter gives nothing, the data's
				// own string is printed.
				List<JsonBag> json = jsonConverter.convert(Lists.newArrayList(new ServiceEvent(serviceTopic, data, deviceOf(data))));
				out.println(String.format("%s %s", topic, json.isEmpty() ? data : json.get(0)));
			}
		} catch (Exception e) {
			// Failures are printed, not rethrown, so the handler always returns normally to the
			// publisher.
			out.println(String.format("error in %s: %s", topic, e.getMessage()));
		}
	}

	/**
	 * A system event, or the update or connection change that makes one, is stored and printed.
	 */
	private void systemEvent(Object data) throws DataException {
		SystemEvent event;
		if (data instanceof SystemEvent) {
			event = (SystemEvent) data;
		} else if (data instanceof StateUpdateEvent) {
			event = sysEventsFactory.makeEvent((StateUpdateEvent) data);
		} else {
			// Data of any other type is treated as a ConnectivityEvent; a wrong type fails the
			// cast, and onEvent prints the error.
			event = sysEventsFactory.makeEvent((ConnectivityEvent) data);
		}
		// When the factory gives null for the update, nothing is stored or printed.
		if (event == null) {
			return;
		}
		// Stored before printing, so a log command run later counts it among the stored events.
		datalog.storeSystemEvents(Lists.newArrayList(event));
		out.println("event " + sysEventsFactory.humanize(event, user.getLocale()));
	}

	private static ID deviceOf(Object data) {
		if (data instanceof ID) {
			// Each branch gives the device-level ID, here by reducing the ID to its device.
			return ((ID) data).getDeviceID();
		}
		if (data instanceof DeviceStateEvent) {
			return ((DeviceStateEvent) data).getDid();
		}
		if (data instanceof DeviceAlarm) {
			return ((DeviceAlarm) data).getDeviceID();
		}
		if (data instanceof SequenceEvent) {
			return ((SequenceEvent) data).getProgramID().getDeviceID();
		}
		// Data not matched above must be a GroupUpdateEvent; otherwise the cast fails, and onEvent
		// prints the error.
		return ((GroupUpdateEvent) data).getGroupID().getDeviceID();
	}
}
