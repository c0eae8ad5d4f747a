"""LiveTranslator's translation server.

CTranslate2 runs the M2M100 model with its tokenizer; langid detects the source language when none is given.
Started by the mod as: python server.py <modelDir> --port <port>; it listens on 127.0.0.1 only.
"""
import argparse
import os
import threading
import time
import uuid
from typing import List, Optional

import ctranslate2
import langid
import transformers
import uvicorn
from fastapi import FastAPI
from pydantic import BaseModel

PROTOCOL = 1
SERVICE = "mc-livetranslator-ctranslate2"


class TranslateRequest(BaseModel):
    text: str
    sourceLanguage: Optional[str] = None
    targetLanguage: str


class BatchTranslateRequest(BaseModel):
    text: str
    sourceLanguage: Optional[str] = None
    targetLanguages: List[str]


def create_app(model_dir):
    translator = ctranslate2.Translator(model_dir, device="cpu", compute_type="int8")
    tokenizer = transformers.AutoTokenizer.from_pretrained("facebook/m2m100_418M")
    lock = threading.Lock()
    status = {
        "protocol": PROTOCOL,
        "service": SERVICE,
        "instanceId": uuid.uuid4().hex,
        "pid": os.getpid(),
        "startedAt": int(time.time() * 1000),
        "ready": True,
    }
    app = FastAPI()
    app.state.server = None

    def translate(text, source_language, target_languages):
        source_language = source_language or langid.classify(text)[0]
        with lock:
            tokenizer.src_lang = source_language
            source = tokenizer.convert_ids_to_tokens(tokenizer.encode(text))
            results = translator.translate_batch(
                [source] * len(target_languages),
                target_prefix=[[tokenizer.get_lang_token(lang)] for lang in target_languages],
            )
            translations = {
                lang: tokenizer.decode(tokenizer.convert_tokens_to_ids(result.hypotheses[0][1:]), skip_special_tokens=True)
                for lang, result in zip(target_languages, results)
            }
        return source_language, translations

    @app.get("/status")
    def get_status():
        return status

    @app.post("/translate")
    def post_translate(request: TranslateRequest):
        detected, translations = translate(request.text, request.sourceLanguage, [request.targetLanguage])
        return {"translatedText": translations[request.targetLanguage], "detectedLanguage": detected}

    @app.post("/translate/batch")
    def post_translate_batch(request: BatchTranslateRequest):
        detected, translations = translate(request.text, request.sourceLanguage, request.targetLanguages)
        return {"detectedLanguage": detected, "translations": translations}

    @app.post("/control/shutdown")
    def post_shutdown():
        # uvicorn answers this request, then leaves its loop
        app.state.server.should_exit = True
        return {"shuttingDown": True}

    return app


def main():
    parser = argparse.ArgumentParser(description="LiveTranslator CTranslate2 translation server")
    parser.add_argument("model_dir")
    parser.add_argument("--port", type=int, default=5005)
    args = parser.parse_args()

    app = create_app(args.model_dir)
    server = uvicorn.Server(uvicorn.Config(app, host="127.0.0.1", port=args.port, log_level="info"))
    app.state.server = server
    server.run()


if __name__ == "__main__":
    main()
