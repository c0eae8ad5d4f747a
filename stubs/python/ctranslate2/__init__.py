"""Stand-in for the ctranslate2 package: a Translator whose "model" is the m2m100_lexicon word lexicon.

Like the real one it refuses a model folder without model.bin, takes M2M100 source tokens
(language token, words, </s>) and answers each target prefix with a hypothesis that starts with it.
"""
import os

import m2m100_lexicon

__version__ = "4.6.0"


class TranslationResult:
    def __init__(self, hypotheses):
        self.hypotheses = hypotheses


class Translator:
    def __init__(self, model_path, device="cpu", compute_type="default", **kwargs):
        if not os.path.isfile(os.path.join(model_path, "model.bin")):
            raise RuntimeError("Unable to open file 'model.bin' in model '%s'" % model_path)
        self.model_path = model_path
        self.device = device
        self.compute_type = compute_type

    def translate_batch(self, source, target_prefix=None, **kwargs):
        results = []
        for i, tokens in enumerate(source):
            prefix = list(target_prefix[i]) if target_prefix else ["__en__"]
            source_lang = tokens[0].strip("_")
            target_lang = prefix[0].strip("_")
            words = [t for t in tokens[1:] if t != "</s>"]
            translated = [m2m100_lexicon.translate_word(w, source_lang, target_lang) for w in words]
            results.append(TranslationResult([prefix + translated]))
        return results
