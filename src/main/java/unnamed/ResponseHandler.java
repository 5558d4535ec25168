package unnamed;

import java.io.IOException;

/** The game's reply callback for GameSave.postRequest: fills the response fields. */
public class ResponseHandler {
	public void onResponse(HttpCall call, int code, String text) {
		GameSave.responseCode = code;
		GameSave.responseText = text;
		GameSave.responseReceived = true;
	}

	public void onFailure(HttpCall call, IOException e) {
		// Code 0 marks a failed call; responseText keeps its earlier value.
		GameSave.responseCode = 0;
		GameSave.responseReceived = true;
	}
}
