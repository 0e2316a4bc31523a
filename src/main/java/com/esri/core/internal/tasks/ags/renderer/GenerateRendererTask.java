/*
 * Sends the parameters' request map to the service's generateRenderer endpoint and turns the JSON
 * reply into a Renderer. execute simply delegates to fetchRenderer, so both entry points make the
 * same single request. The query comes from the inherited actionInput, and the URL and credentials
 * come from the base RemoteTask.
 */
package com.esri.core.internal.tasks.ags.renderer;

import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.RemoteTask;
import com.esri.core.internal.tasks.TaskParameters;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.UserCredentials;
import com.esri.core.renderer.Renderer;

import org.codehaus.jackson.JsonParser;

public class GenerateRendererTask extends RemoteTask {

  private static final long serialVersionUID = 1L;

  public GenerateRendererTask(TaskParameters parameters, String url,
      UserCredentials credentials) {
    this(parameters, url, credentials, null);
  }

  public GenerateRendererTask(TaskParameters parameters, String url,
      UserCredentials credentials, TaskListener listener) {
    super(parameters, url, credentials, listener);
  }

  @Override
  public Object execute() throws Exception {
    return fetchRenderer();
  }

  /**
   * Any exception from building the parameters, sending the request or parsing the reply reaches
   * the caller unchanged, with no retry.
   */
  public Renderer fetchRenderer() throws Exception {
      String url = getServiceURL() + "/generateRenderer";

      JsonParser jsonParser = RequestHandler.requestJson(url,
          actionInput.generateRequestParams(), getServiceCredentials());

      try {
        return JsonUtil.parseRenderer(jsonParser);
      } finally {
        jsonParser.close();
      }
  }
}
