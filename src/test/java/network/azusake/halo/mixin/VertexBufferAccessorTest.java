package network.azusake.halo.mixin;

import static org.junit.jupiter.api.Assertions.*;

import modloader.MixinClassLoader;
import org.junit.jupiter.api.Test;

class VertexBufferAccessorTest {
	@Test
	void settersWriteTheBuffersIndexState() throws Exception {
		ClassLoader loader = MixinClassLoader.boot("halo.mixins.json");
		Class<?> accessor = loader.loadClass(VertexBufferAccessor.class.getName());
		Object buffer = loader.loadClass("com.mojang.blaze3d.vertex.VertexBuffer").getConstructor().newInstance();
		assertTrue(accessor.isInstance(buffer));

		Object type = loader.loadClass("com.mojang.blaze3d.vertex.VertexFormat$IndexType").getEnumConstants()[1];
		Class<?> shared = loader.loadClass("com.mojang.blaze3d.systems.RenderSystem$AutoStorageIndexBuffer");
		Object indices = shared.getConstructor().newInstance();
		accessor.getMethod("halo$setIndexCount", int.class).invoke(buffer, 36);
		accessor.getMethod("halo$setIndexType", type.getClass()).invoke(buffer, type);
		accessor.getMethod("halo$setSharedSequentialIndexBuffer", shared).invoke(buffer, indices);
		assertEquals(36, field(buffer, "indexCount"));
		assertSame(type, field(buffer, "indexType"));
		assertSame(indices, field(buffer, "sequentialIndices"));
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		var field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
