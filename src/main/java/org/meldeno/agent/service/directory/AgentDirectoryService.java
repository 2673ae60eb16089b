package org.meldeno.agent.service.directory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.meldeno.agent.JasException;

/**
 * The agent directory, shared by every agent system on the machine: a folder holding one file per
 * registered agent, named by its agent name. The folder is the system property
 * {@value #FOLDER_PROPERTY}, by default agent-directory in the system temp folder.
 */
public class AgentDirectoryService {
  public static final String FOLDER_PROPERTY = "org.meldeno.agent.directory";

  private final Path _folder;

  public AgentDirectoryService() throws JasException {
    _folder = Paths.get(System.getProperty(FOLDER_PROPERTY,
        Paths.get(System.getProperty("java.io.tmpdir"), "agent-directory").toString()));
    try {
      Files.createDirectories(_folder);
    } catch (IOException e) {
      throw new JasException("Cannot create directory folder " + _folder, e);
    }
  }

  public AgentDescription createAgentDescription() {
    return new AgentDescription();
  }

  public void register(AgentDescription description) throws JasException {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
        out.writeObject(description);
      }
      // Written aside under a dot name, which search skips, then moved in whole.
      Path written = Files.write(Files.createTempFile(_folder, ".", null), bytes.toByteArray());
      Files.move(written, entry(description), StandardCopyOption.ATOMIC_MOVE);
    } catch (IOException e) {
      throw new JasException("Cannot register " + description._name, e);
    }
  }

  public void deregister(AgentDescription description) throws JasException {
    try {
      Files.deleteIfExists(entry(description));
    } catch (IOException e) {
      throw new JasException("Cannot deregister " + description._name, e);
    }
  }

  /**
   * Returns the entries holding every attribute of the query with the same value.
   */
  public AgentDescription[] search(AgentDescription query) throws JasException {
    List<AgentDescription> found = new ArrayList<>();
    try (DirectoryStream<Path> entries = Files.newDirectoryStream(_folder, "[!.]*")) {
      for (Path path : entries) {
        AgentDescription description;
        try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(path))) {
          description = (AgentDescription) in.readObject();
        } catch (NoSuchFileException e) {
          continue; // deregistered since the listing
        }
        if (description._attributes.entrySet().containsAll(query._attributes.entrySet())) {
          found.add(description);
        }
      }
    } catch (IOException | ClassNotFoundException e) {
      throw new JasException("Cannot search the directory " + _folder, e);
    }
    return found.toArray(new AgentDescription[0]);
  }

  private Path entry(AgentDescription description) {
    return _folder.resolve(description._name.toString());
  }
}
