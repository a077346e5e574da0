/*
 * Runs Android speech recognition and passes the first recognized candidate to the page callback.
 * The recognizer is made once per instance, on the first onStartListen call and with that call's
 * context, then reused; each call starts a fresh free-form listening session. Only final results
 * are used, and partial results, errors and the other callbacks do nothing, so a failed session
 * sends nothing back.
 */
package com.selnetor.common.flyvoice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.selnetor.pharmacy.activity.MainAty;

import java.util.List;

/** 语音听写：识别出的文字经 MainAty.resultFunction 交给页面 */
public class IatDemo implements RecognitionListener {
	private SpeechRecognizer recognizer;

	public void onStartListen(Context context) {
		if (recognizer == null) {
			recognizer = SpeechRecognizer.createSpeechRecognizer(context);
			recognizer.setRecognitionListener(this);
		}
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		recognizer.startListening(intent);
	}

	@Override
	public void onResults(Bundle results) {
		List<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		// Empty or missing results, or no callback set, are dropped without notice.
		if (texts != null && !texts.isEmpty() && MainAty.resultFunction != null) {
			MainAty.resultFunction.onCallBack(texts.get(0));
		}
	}

	@Override
	public void onReadyForSpeech(Bundle params) {}

	@Override
	public void onBeginningOfSpeech() {}

	@Override
	public void onRmsChanged(float rmsdB) {}

	@Override
	public void onBufferReceived(byte[] buffer) {}

	@Override
	public void onEndOfSpeech() {}

	@Override
	public void onError(int error) {}

	@Override
	public void onPartialResults(Bundle partialResults) {}

	@Override
	public void onEvent(int eventType, Bundle params) {}
}
